package com.zenbefen.android.model.additional;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.util.NumberParser;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Time of day as hour, minute and second, where a negative hour marks a special selection (NEVER,
 * SUNRISE or SUNSET) instead of a clock time.
 */
public final class Time implements Parcelable, Serializable {
    // Used for never selection
    public static final int NEVER = -1;
    // Used for sunrise selection
    public static final int SUNRISE = -3;
    // Used for sunset selection
    public static final int SUNSET = -2;

    private static final String AM = "AM";
    private static final String PM = "PM";

    /**
     * Defaults make a new Time() a NEVER selection with minutes and seconds at 0.
     */
    private int hour = -1;
    private int min = 0;
    private int sec = 0;

    public Time() {
    }

    /**
     * Values are stored as given, with no range check, so callers must keep them in range.
     */
    public Time(int hour, int min, int sec) {
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }

    public Time(Time time) {
        this.hour = time.hour;
        this.min = time.min;
        this.sec = time.sec;
    }

    /**
     * Utility method to create time object from utc time seconds for default tz.
     *
     * @param seconds utc based time seconds.
     * @return time object for default tz based on provided seconds in utc.
     */
    public static Time createTimeFromUTCToDefaultTZ(int seconds) {
        // Any negative input other than SUNRISE or SUNSET, and any failed conversion, produces
        // NEVER with minutes and seconds at 0.
        int hour = NEVER;
        int min = 0;
        int sec = min;
        if (seconds >= 0) {
            DateTime ldt = null;
            try {
                ldt = DateTime.now(DateTimeZone
                        .UTC).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).plusSeconds(seconds)
                        .withZone(
                                DateTimeZone
                                        .getDefault());
            } catch (IllegalArgumentException e) {
                AppLogger.logError("Time", "IllegalInstantException", e);
            }
            if (ldt != null) {
                hour = ldt.getHourOfDay();
                min = ldt.getMinuteOfHour();
                sec = ldt.getSecondOfMinute();
                // A result of 24 is folded to 0 so the picker never shows hour 24.
                if (hour == 24) {
                    hour = 0; //hour 0 and 24 are the same in time picker.
                }
            }
        } else if (seconds == SUNRISE || seconds == SUNSET) {
            hour = seconds;
        }
        return new Time(hour, min, sec);
    }

    /**
     * Utility method to create time object from utc time seconds for specified tz id.
     *
     * @param seconds utc based time seconds.
     * @param tzID    timezone id
     * @return time object for the given tz based on provided seconds in utc.
     */
    public static Time createTimeFromUTCtoTZ(int seconds, String tzID) {
        int hour = NEVER;
        int min = 0;
        int sec = min;
        if (seconds >= 0) {
            DateTime ldt = null;
            try {
                ldt = DateTime.now(DateTimeZone
                        .UTC).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).plusSeconds(seconds)
                        .withZone(
                                DateTimeZone
                                        .forID(tzID));
            } catch (IllegalArgumentException e) {
                AppLogger.logError("Time", "IllegalInstantException2", e);
            }
            if (ldt != null) {
                hour = ldt.getHourOfDay();
                min = ldt.getMinuteOfHour();
                sec = ldt.getSecondOfMinute();
                if (hour == 24) {
                    hour = 0; //hour 0 and 24 are the same in time picker.
                }
            }
        } else if (seconds == SUNRISE || seconds == SUNSET) {
            hour = seconds;
        }
        return new Time(hour, min, sec);
    }

    /**
     * Utility method to create time object from time seconds for specified tz id.
     *
     * @param seconds time seconds in the given tz.
     * @param tzID    timezone id
     * @return time object for the given tz based on provided seconds.
     */
    public static Time createTimeFromTZ(int seconds, String tzID) {
        int hour = NEVER;
        int min = 0;
        int sec = min;
        if (seconds >= 0) {
            DateTime ldt = null;
            try {
                ldt = DateTime.now(DateTimeZone.forID(tzID)).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).plusSeconds(seconds);
            } catch (IllegalArgumentException e) {
                AppLogger.logError("Time", "IllegalInstantException2", e);
            }
            if (ldt != null) {
                hour = ldt.getHourOfDay();
                min = ldt.getMinuteOfHour();
                sec = ldt.getSecondOfMinute();
                if (hour == 24) {
                    hour = 0; //hour 0 and 24 are the same in time picker.
                }
            }
        } else if (seconds == SUNRISE || seconds == SUNSET) {
            hour = seconds;
        }

        return new Time(hour, min, sec);
    }

    /**
     * Creates int value from string.
     *
     * @param input string presentation of the time
     * @return -3 for sr, -2 for ss, empty string is -1.
     */
    public static int intFromString(String input) {
        // A null input throws NullPointerException, because a switch on a String dereferences it.
        // The tokens mirror what toSecondsInTZasString writes, so the two convert back and forth.
        switch (input) {
            case "sr": {
                return SUNRISE;
            }
            case "ss": {
                return SUNSET;
            }
            case "": {
                return NEVER;
            }
            default: {
                return NumberParser.parseInt(input, NEVER);
            }
        }
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: hour, min, sec.
     */
    private Time(Parcel in) {
        super();
        hour = in.readInt();
        min = in.readInt();
        sec = in.readInt();
    }

    /**
     * @return hours
     */
    public int getHour() {
        return hour;
    }

    /**
     * @param hour hours
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * @return minutes
     */
    public int getMin() {
        return min;
    }

    /**
     * @param min minutes
     */
    public void setMin(int min) {
        this.min = min;
    }

    /**
     * @return seconds
     */
    public int getSec() {
        return sec;
    }

    /**
     * @param sec seconds
     */
    public void setSec(int sec) {
        this.sec = sec;
    }

    /**
     * Checks for never selection
     *
     * @return true if a user selected the 'never' item.
     */
    public boolean isNever() {
        // Same value as NEVER.
        return hour == -1;
    }

    /**
     * Checks for sunrise selection
     *
     * @return true if a user selected the 'sunrise' item.
     */
    public boolean isSunrise() {
        return hour == SUNRISE;
    }

    /**
     * Checks for sunset selection
     *
     * @return true if a user selected the 'sunset' item.
     */
    public boolean isSunset() {
        return hour == SUNSET;
    }

    /**
     * @return time in seconds for utc tz.
     */
    public int toSecondsInUTC() {
        // Any negative hour, not only the three sentinels, is returned unchanged as the result.
        if (hour < 0) {
            return hour;
        }

        DateTimeZone dtz = DateTimeZone.getDefault();
        DateTime ldt = DateTime.now(dtz);
        LocalDateTime of = LocalDateTime.now(dtz);
        if (dtz.isLocalDateTimeGap(of.withHourOfDay(hour))) {
            ldt = ldt.plusDays(1);
        }
        return ldt.withHourOfDay(hour).withMinuteOfHour(min).withSecondOfMinute(sec)
                .withZone(
                        DateTimeZone.UTC)
                .getSecondOfDay();
    }

    /**
     * @return time in seconds for provided tz.
     */
    public String toSecondsInTZasString(String tzID) {
        // Produces the string tokens that intFromString reads back: "" for NEVER, "sr" for
        // sunrise, "ss" for sunset, otherwise the number.
        switch (hour) {
            case Time.NEVER:
                return "";
            case Time.SUNRISE:
                return "sr";
            case Time.SUNSET:
                return "ss";
            default:
                return String.valueOf(convertTimeToTZInt(tzID));
        }
    }

    /**
     * @return time in seconds for utc, the time being in provided tz.
     */
    public int toSecondsInUTC(String tzId) {
        // Sentinels pass through unchanged. Any other negative hour goes on to the conversion.
        switch (hour) {
            case Time.SUNRISE:
            case Time.SUNSET:
            case Time.NEVER:
                return hour;
            default:
                return convertTimeToUTCInt(tzId);
        }
    }

    /**
     * @return time in seconds for provided tz.
     */
    public int toSecondsInTZ(String tzId) {
        switch (hour) {
            case Time.SUNRISE:
            case Time.SUNSET:
            case Time.NEVER:
                return hour;
            default:
                return convertTimeToTZInt(tzId);
        }
    }

    /**
     * @param tzID timezone id
     * @return seconds for tz considering if day is constant.
     */
    private int convertTimeToTZInt(String tzID) {
        DateTimeZone dtz;
        try {
            dtz = DateTimeZone.forID(tzID);
        } catch (IllegalArgumentException e) {
            // An unknown zone id yields NEVER, which callers cannot tell apart from a real NEVER
            // selection.
            return NEVER;
        }
        DateTime ldt = DateTime.now(dtz);
        LocalDateTime of = LocalDateTime.now(dtz);
        if (dtz.isLocalDateTimeGap(of.withHourOfDay(hour))) {
            ldt = ldt.plusDays(1);
        }
        return ldt.withHourOfDay(hour).withMinuteOfHour(min).withSecondOfMinute(sec).getSecondOfDay();
    }

    /**
     * @param tzID timezone id
     * @return seconds for tz considering if day is constant.
     */
    private int convertTimeToUTCInt(String tzID) {
        DateTimeZone dtz;
        try {
            dtz = DateTimeZone.forID(tzID);
        } catch (IllegalArgumentException e) {
            // An unknown zone id yields NEVER, the same value a NEVER selection returns.
            return NEVER;
        }
        DateTime ldt = DateTime.now(dtz);
        LocalDateTime of = LocalDateTime.now(dtz);
        if (dtz.isLocalDateTimeGap(of.withHourOfDay(hour))) {
            ldt = ldt.plusDays(1);
        }
        ldt = ldt.withHourOfDay(hour).withMinuteOfHour(min).withSecondOfMinute(sec);
        return ldt.withZone(
                DateTimeZone.UTC)
                .getSecondOfDay();
    }

    /**
     * Special selections print fixed text, whatever the format flags. In 12-hour form, 0:05:07
     * gives "12:05:07AM", 12:00:00 gives "12:00:00PM" and 15:05:07 gives "03:05:07PM". The suffix
     * has no space, and 24-hour form has no suffix.
     */
    public String toString(boolean isTwentyFourHourFormat, boolean withSeconds) {
        if (isNever()) {
            return "--:--:--";
        }

        if (isSunrise()) {
            return "sunrise";
        } else if (isSunset()) {
            return "sunset";
        }

        boolean am = false;
        StringBuilder sb = new StringBuilder();
        if (isTwentyFourHourFormat) {
            if (hour < 10) {
                sb.append('0');
            }
            sb.append(hour);
            // The am flag has no effect here, because the suffix is only added in 12-hour form.
            am = true;
        } else if (hour == 0) {
            sb.append("12");
            am = true;
        } else if (hour >= 12) {
            if (hour == 12) {
                sb.append("12");
            } else {
                int hourPM = hour - 12;
                if (hourPM < 10) {
                    sb.append('0');
                }
                sb.append(hourPM);
            }
        } else {
            if (hour < 10) {
                sb.append('0');
            }
            sb.append(hour);
            am = true;
        }
        sb.append(':');
        if (min < 10) {
            sb.append('0');
        }
        sb.append(min);
        if (withSeconds) {
            sb.append(':');
            if (sec < 10) {
                sb.append('0');
            }
            sb.append(sec);
        }
        if (!isTwentyFourHourFormat) {
            sb.append(am ? AM : PM);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // Defaults to 12-hour form with seconds.
        return toString(false, true);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(hour);
        parcel.writeInt(min);
        parcel.writeInt(sec);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel parcel) {
            return new Time(parcel);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };
}
