/*
 * Keeps time input widgets in step with the device and with incoming commands. Binding sets the
 * widget's zone to the device default. canHandleCommand parses a command value into start, stop,
 * zone and optional days. It writes these into the widget only when the value has at least three
 * parts.
 */
package com.zenbefen.android.communication.handlers.widget.time;

import android.text.TextUtils;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.TimeZone;

public final class TimeInputHandler extends WidgetHelper {

    @Override
    public void onWidgetBound(ZenbefenApplication app, Project project, Widget widget) {
        TimeInput input = (TimeInput) widget;
        // Overwrites any stored zone on every bind, even one already set.
        input.setTzName(TimeZone.getDefault().getID());
    }

    /**
     * Returns true only after updating the widget from a value with three or more parts; otherwise
     * the widget is left as it was.
     */
    @Override
    public boolean canHandleCommand(Project project,
                                    Widget widget,
                                    int deviceId,
                                    PinType pinType,
                                    int pin,
                                    String value) {
        if (!TextUtils.isEmpty(value)) {
            TimeInput input = (TimeInput) widget;

            // Expected parts: start, stop, time zone and an optional comma separated list of days
            String[] infoParts = HardwareMessage.split(value);

            // Too few parts leaves the widget untouched and reports the command as not handled.
            if (infoParts.length < 3) {
                return false;
            }

            int start;
            int stop;
            String tzName;

            start = Time.intFromString(infoParts[0]);
            stop = Time.intFromString(infoParts[1]);
            tzName = infoParts[2];

            if (infoParts.length >= 4) {
                String daysString = infoParts[3];

                // The day list is rebuilt on every command. Entries for which
                // NumberParser.parseInt returns -1 are skipped, and an empty fourth part gives an
                // empty list.
                ArrayList<Integer> daysArray = new ArrayList<>();
                if (!TextUtils.isEmpty(daysString)) {
                    String[] daysParts = daysString.split(",");
                    for (String dayString : daysParts) {
                        int day = NumberParser.parseInt(dayString);
                        if (day != -1) {
                            daysArray.add(day);
                        }
                    }
                }

                input.setDays(daysArray);
            } else {
                // With exactly three parts, any earlier days are cleared.
                input.setDays(new ArrayList<Integer>(0));
            }

            input.setStartAt(start);
            input.setStopAt(stop);
            input.setTzName(tzName);
            return true;
        }

        // A null or empty value is not handled.
        return false;
    }

}
