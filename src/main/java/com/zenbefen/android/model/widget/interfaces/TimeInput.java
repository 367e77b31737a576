/*
 * Models a scheduling input: a start time, a stop time, a timezone ID, a set of days, a display
 * format and four flags that control which of these parts may be edited. A hardware message
 * reaches the five-argument setValue, which splits it into fields and parses times, timezone and
 * days into this object's fields. It then hands the raw string to setValue(String), which stores
 * it and clears the schedule on null. The constructor's values act as the baseline that isChanged
 * compares against. checkAndFix repairs an empty timezone, and the format getters put back the
 * default format when it is null.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.graphics.Color;
import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.TimeZone;

public final class TimeInput extends ColorOnePinWidget {

    /**
     * Index 0 is the default format. is24HourFormat treats any format containing "aa" as 12-hour.
     */
    public static final String[] TIME_FORMATS = {"HH:mm", "HH:mm - aa"};

    public static final String DAYS_DELIMITER = ",";

    /**
     * Day numbers parsed from incoming messages. The parser drops duplicates and values it cannot
     * parse, and clear() empties this list in place.
     */
    private ArrayList<Integer> days;

    /**
     * -1 marks an unset time. Both are reset to -1 by clear() and filled through
     * Time.intFromString from incoming messages.
     */
    private int startAt;
    private int stopAt;

    /**
     * Starts as the device's default TimeZone ID. checkAndFix restores that default when this is
     * empty.
     */
    private String tzName;

    private String format;

    private boolean isStartStopAllowed;
    private boolean isDayOfWeekAllowed;
    private boolean isSunsetSunriseAllowed;
    private boolean isTimezoneAllowed;

    public TimeInput() {
        super(WidgetType.TIME_INPUT);
        startAt = -1;
        stopAt = -1;
        setWidth(4);
        setHeight(1);
        setColor(Color.WHITE);

        this.days = new ArrayList<>();
        this.format = TIME_FORMATS[0];
        TimeZone tz = TimeZone.getDefault();
        tzName = tz.getID();
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof TimeInput) {
            TimeInput ti = (TimeInput) widget;
            // The days list is copied, so a later clear() or add on either widget does not affect
            // the other.
            this.days = ti.days == null ? null : new ArrayList<>(ti.days);
            this.startAt = ti.startAt;
            this.stopAt = ti.stopAt;
            this.format = ti.format;
            this.tzName = ti.tzName;
            this.isStartStopAllowed = ti.isStartStopAllowed;
            this.isDayOfWeekAllowed = ti.isDayOfWeekAllowed;
            this.isSunsetSunriseAllowed = ti.isSunsetSunriseAllowed;
            this.isTimezoneAllowed = ti.isTimezoneAllowed;
        }
    }

    @Override
    public boolean checkAndFix() {
        // Returns true only when it had to fill in the timezone, so a caller can tell whether the
        // widget was modified.
        if (TextUtils.isEmpty(tzName)) {
            TimeZone tz = TimeZone.getDefault();
            tzName = tz.getID();
            return true;
        }
        return false;
    }

    @Override
    public boolean isChanged(Project project) {
        // Enabling any permission flag, or any format other than the default, counts as a change
        // before the timezone is even checked.
        if (isDayOfWeekAllowed()
                || isSunsetSunriseAllowed()
                || isStartStopAllowed()
                || isTimezoneAllowed()) {
            return true;
        } else if (!TextUtils.equals(getFormat(), TIME_FORMATS[0])) {
            return true;
        }

        // The comparison uses the device's default zone at call time, so a widget saved under a
        // different default zone reports itself as changed.
        TimeZone tz = TimeZone.getDefault();
        if (!TextUtils.equals(getTzName(), tz.getID())) {
            return true;
        }
        return super.isChanged(project);
    }

    public String getTzName() {
        return tzName;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

    public ArrayList<Integer> getDays() {
        return days;
    }

    public void setDays(ArrayList<Integer> days) {
        this.days = days;
    }

    public int getStartAt() {
        return startAt;
    }

    public void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    public int getStopAt() {
        return stopAt;
    }

    public void setStopAt(int stopAt) {
        this.stopAt = stopAt;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // A null value resets times and days along with the stored value.
        if (value == null) {
            clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        startAt = -1;
        stopAt = -1;

        // Cleared in place, so any list shared through setDays() is emptied as well.
        days.clear();
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinId, String value, boolean isEnduser) {
        // Exactly five fields are required. Any other count leaves the whole widget untouched, and
        // the fifth field is not parsed here.
        String[] values = HardwareMessage.split(value);
        if (values.length != 5) {
            return;
        }

        startAt = Time.intFromString(values[0]);
        stopAt = Time.intFromString(values[1]);

        tzName = values[2];

        // Both branches empty the list first, so the message fully replaces the previous days
        // instead of merging with them.
        if (TextUtils.isEmpty(values[3])) {
            days.clear();
        } else {
            days.clear();
            String[] localDays = values[3].split(DAYS_DELIMITER);
            for (String localDayStr : localDays) {
                // Unparseable entries come back as -1 and are skipped, and so is a literal "-1".
                // For example, "1,3,3,x" yields [1, 3].
                int localDay = NumberParser.parseInt(localDayStr, -1);
                if (localDay != -1) {
                    if (!days.contains(localDay)) {
                        days.add(localDay);
                    }
                }
            }
        }

        // Stores the raw message through the single-argument overload once the parsed fields are
        // set.
        setValue(value);
    }

    /**
     * Lazily restores the default format so callers never see a null format.
     */
    public boolean is24HourFormat() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return !format.contains("aa");
    }

    public boolean isSecondsAllowed() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return format.contains("ss");
    }

    public String getFormat() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isStartStopAllowed() {
        return isStartStopAllowed;
    }

    public void setStartStopAllowed(boolean startStopAllowed) {
        isStartStopAllowed = startStopAllowed;
    }

    public boolean isDayOfWeekAllowed() {
        return isDayOfWeekAllowed;
    }

    public void setDayOfWeekAllowed(boolean dayOfWeekAllowed) {
        isDayOfWeekAllowed = dayOfWeekAllowed;
    }

    public boolean isSunsetSunriseAllowed() {
        return isSunsetSunriseAllowed;
    }

    public void setSunsetSunriseAllowed(boolean sunsetSunriseAllowed) {
        isSunsetSunriseAllowed = sunsetSunriseAllowed;
    }

    public boolean isTimezoneAllowed() {
        return isTimezoneAllowed;
    }

    public void setTimezoneAllowed(boolean timezoneAllowed) {
        isTimezoneAllowed = timezoneAllowed;
    }

    @Override
    public String toString() {
        return "TimeInput{" +
                "days=" + days +
                ", startAt=" + startAt +
                ", stopAt=" + stopAt +
                ", tzName=" + tzName +
                ", format='" + format + '\'' +
                ", isStartStopAllowed=" + isStartStopAllowed +
                ", isDayOfWeekAllowed=" + isDayOfWeekAllowed +
                ", isSunsetSunriseAllowed=" + isSunsetSunriseAllowed +
                ", isTimezoneAllowed=" + isTimezoneAllowed +
                '}';
    }
}
