/*
 * Real-time clock widget with no pin that stores a time-zone id. It starts with the device's
 * default zone, and checkAndFix refills an empty or null id from that default. isChanged counts
 * any id that differs from the current default as a change.
 */
package com.zenbefen.android.model.widget.other;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.TimeZone;

public final class RTC extends ColorNoPinWidget {

    private String tzName;

    public RTC() {
        super(WidgetType.RTC);
        setWidth(2);
        setHeight(1);

        // The zone is read once at construction, so a later change of the device zone does not
        // update this field.
        TimeZone tz = TimeZone.getDefault();
        this.tzName = tz.getID();
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        // A source of another type leaves the zone as it was.
        if (src instanceof RTC) {
            RTC srcWidget = (RTC) src;
            this.tzName = srcWidget.tzName;
        }
    }

    /**
     * Returns true only when it had to fill an empty or null zone with the device default.
     */
    @Override
    public boolean checkAndFix() {
        boolean isChanged = false;
        if (TextUtils.isEmpty(tzName)) {
            TimeZone tz = TimeZone.getDefault();
            tzName = tz.getID();
            isChanged = true;
        }
        return isChanged;
    }

    @Override
    public boolean isChanged(Project project) {
        // Example: a stored "UTC" on a device whose default is "Europe/Paris" returns true; an
        // empty string also differs from any default id and counts.
        if (tzName == null) {
            return true;
        } else {
            TimeZone tz = TimeZone.getDefault();
            if (!TextUtils.equals(tzName, tz.getID())) {
                return true;
            }
        }
        return super.isChanged(project);
    }

    public String getTzName() {
        return tzName;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

}
