package com.zenbefen.android.communication.a.a.rtc;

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
        // Every bind replaces the widget's zone with the device default zone ID, so a stored zone
        // does not survive rebinding.
        widgetRTC.setTzName(TimeZone.getDefault().getID());
    }

}
