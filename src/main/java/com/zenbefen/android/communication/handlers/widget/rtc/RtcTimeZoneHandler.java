package com.zenbefen.android.communication.handlers.widget.rtc;

import android.text.TextUtils;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.RTC;

import java.util.TimeZone;

public final class RtcTimeZoneHandler extends WidgetHelper {

    @Override
    public void onWidgetBound(ZenbefenApplication app, Project project, Widget widget) {
        RTC widgetRTC = (RTC) widget;
        // Only a widget without a zone takes the device default zone ID; a stored zone is kept.
        if (TextUtils.isEmpty(widgetRTC.getTzName())) {
            widgetRTC.setTzName(TimeZone.getDefault().getID());
        }
    }

}
