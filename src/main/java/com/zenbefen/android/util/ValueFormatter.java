/*
 * Turns pin values, floats, times and time zones into display strings. Number formats use English
 * symbols, '.' as the decimal separator, no grouping and HALF_UP rounding, so output does not
 * follow the device locale; two such formats live in static fields and are shared. Pin-aware
 * methods print whole numbers for non-virtual or absent pins and keep fractions for virtual ones,
 * and they can prefix the pin name as "name: value".
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.PinType;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class ValueFormatter {

    public static boolean isWholeNumber(float number) {
        // The int cast drops the fraction, so 3.0f gives true and 2.5f gives false. NaN casts to 0
        // and compares unequal, so it gives false.
        return Float.compare(number, (int) (number)) == 0;
    }

    public static DecimalFormat createFractionFormat() {
        // With '#' for the integer part, 0.5 prints as ".5" and 3.14159 as "3.14". Trailing zeros
        // are dropped, so 2.0 prints as "2".
        return createFormat("#.##");
    }

    public static DecimalFormat createIntegerFormat() {
        DecimalFormat format = createFormat("#");
        // With no fraction digits and HALF_UP rounding, 2.5 prints as "3" and -2.5 as "-3".
        format.setMaximumFractionDigits(0);
        return format;
    }

    public static DecimalFormat createFormat(String pattern) {
        DecimalFormatSymbols decimalFormatSymbols = createSymbols();
        DecimalFormat decimalFormat = new DecimalFormat(pattern, decimalFormatSymbols);
        // Without grouping, 12345 prints as "12345" with no separators.
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat;
    }

    public static DecimalFormat createDefaultFormat() {
        // Starts from the default locale's pattern, but the symbols are replaced so the separators
        // are still '.' and '-'.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(createSymbols());
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat;
    }

    private static DecimalFormatSymbols createSymbols() {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setMinusSign('-');
        return decimalFormatSymbols;
    }

    private static final DecimalFormat integerFormat = createIntegerFormat();
    private static final DecimalFormat fractionFormat = createFractionFormat();

    public static String getPrecisionPattern(String pin) {
        //builds a format pattern from the part between '.' and '/'
        int precIndexStart = pin.indexOf('.');
        // For "0.00/100" the '.' is at 1 and the '/' at 4, so count is 3 and the result is "#.00".
        // For "5./9" count is 1, giving "#.". Without a '.' followed later by a '/', the method
        // returns null.
        if (precIndexStart > -1) {
            int precIndexEnd = pin.indexOf('/', precIndexStart);
            if (precIndexEnd > precIndexStart) {
                int count = precIndexEnd - precIndexStart;
                if (count == 1) {
                    //no digits after the point
                    return "#.";
                } else {
                    //getting precision
                    return "#" + pin.substring(precIndexStart, precIndexEnd);
                }
            }
        }
        return null;
    }

    public static String maybePrefixName(String name, String value, boolean doPrefixing) {
        if (doPrefixing && name != null) {
            return prefixWithName(name, value);
        }
        return value;
    }

    /**
     * Only a non-null pin that is not VIRTUAL is rewritten; otherwise the string is returned as
     * given.
     */
    private static String formatPinValue(Pin pin, String value) {
        //if numeric and not virtual - return value without decimal point
        if (pin != null && pin.getType() != PinType.VIRTUAL) {
            // Integer.MIN_VALUE is the fallback and marks failure. Text like "12.7" then goes
            // through Float.parseFloat and is truncated to 12, "1e20" clamps to 2147483647, and
            // non-numeric text stays unchanged.
            int intValue = NumberParser.parseInt(value, Integer.MIN_VALUE);
            if (intValue == Integer.MIN_VALUE) {
                try {
                    intValue = (int) Float.parseFloat(value);
                } catch (NumberFormatException ex) {
                    //ignore
                }
            }

            // A real result of Integer.MIN_VALUE looks the same as a failure, so such input is
            // returned as given.
            if (intValue > Integer.MIN_VALUE) {
                value = String.valueOf(intValue);
            }
        }

        return value;
    }

    public static String formatNamedPinValue(Pin pin, String value, boolean doPrefixing, boolean formatNumeric) {
        if (doPrefixing && pin != null) {
            // The numeric rewrite happens only when prefixing and formatNumeric are both on.
            // Without prefixing the value comes back untouched.
            return prefixWithName(pin.getName(), formatNumeric ? formatPinValue(pin, value) : value);
        }
        return value;
    }

    public static String formatPinValueWithName(Pin pin, String value, boolean doPrefixing) {
        if (doPrefixing && pin != null) {
            // Unlike formatNamedPinValue, the numeric rewrite happens whether or not the name is
            // added.
            return prefixWithName(pin.getName(), formatPinValue(pin, value));
        }
        return formatPinValue(pin, value);
    }

    public static String prefixWithName(String pinName, String value) {
        return (pinName != null) ? (pinName + ": " + value) : value;
    }

    public static String formatNamedFloat(Pin pin, float value, boolean doPrefixing, DecimalFormat format) {
        if (doPrefixing && pin != null) {
            return prefixWithName(pin.getName(), format.format(value));
        }
        return format.format(value);
    }

    public static String formatFloat(Pin pin, float value) {
        // A null pin counts as non-virtual and gets the rounded integer format, so 2.5f prints as
        // "3". Virtual pins keep up to two decimals.
        if (pin == null || pin.getType() != PinType.VIRTUAL) {
            return integerFormat.format(value);
        }
        return fractionFormat.format(value);
    }

    public static String getPinNameIf(Pin pin, boolean doName) {
        if (doName && pin != null) {
            return pin.getName();
        }
        // Returns an empty string, not null, when no name is wanted or no pin is given.
        return "";
    }

    private static String emptyTime(boolean timeInput24hMode, boolean seconds, String am_pm) {
        String result = "";
        if (seconds) {
            result = "--:--:--";
        } else {
            result = "--:--";
        }
        if (!timeInput24hMode) {
            // In 12h mode the placeholder gets the separator and "--" for the AM/PM slot, so with
            // formatTime it reads "--:--:--:--".
            result += am_pm + "--";
        }
        return result;
    }

    public static String formatTime(Time time, boolean timeInput24hMode) {
        // Seconds are always included, and ':' is the separator before AM or PM, so 13:05:09 in
        // 12h mode reads "01:05:09:PM".
        return buildTime(time, timeInput24hMode, true, ":", "AM", "PM");
    }

    private static String buildTime(Time time, boolean timeInput24hMode, boolean withSeconds, String am_pm, String AM, String PM) {
        // An hour of -1 marks an unset time and gives the dash placeholder.
        if (time.getHour() == -1) {
            return emptyTime(timeInput24hMode, withSeconds, am_pm);
        }

        StringBuilder timeText = new StringBuilder();

        int hour = time.getHour();

        boolean pm = false;
        if (!timeInput24hMode) {
            //12h time format
            switch (hour) {
                // 24 becomes 12 without setting pm, so it shows as 12 AM, the same as 0. 12 stays
                // 12 with PM, and 13 to 23 drop by 12 and show PM.
                case 24: {
                    hour = 12;
                    break;
                }
                default: {
                    if (hour >= 12) {
                        if (hour > 12) {
                            hour -= 12;
                        }
                        pm = true;
                    } else if (hour == 0) {
                        hour = 12;
                    }
                }
            }
        }
        // Hour, minute and second are zero-padded to two digits; values of 10 or more are appended
        // as they are.
        if (hour < 10) timeText.append('0');
        timeText.append(hour);
        timeText.append(':');

        if (time.getMin() < 10) timeText.append('0');
        timeText.append(time.getMin());

        if (withSeconds) {
            timeText.append(':');
            if (time.getSec() < 10) timeText.append('0');
            timeText.append(time.getSec());
        }

        if (!timeInput24hMode) {
            timeText.append(am_pm);
            timeText.append(pm ? PM : AM);
        }

        return timeText.toString();
    }

    public static String formatTimeZoneById(String localTimezoneId) {
        TimeZone timeZone;
        if (localTimezoneId != null) {
            // TimeZone.getTimeZone returns GMT for an id it does not recognise, and a null id
            // falls back to the device default zone.
            timeZone = TimeZone.getTimeZone(localTimezoneId);
        } else {
            timeZone = TimeZone.getDefault();
        }

        Calendar calendar = GregorianCalendar.getInstance(timeZone);
        return formatTimeZone(calendar, timeZone);
    }

    public static String formatTimeZone(Calendar calendar, TimeZone timeZone) {
        // The passed calendar is switched to this zone as a side effect.
        calendar.setTimeZone(timeZone);

        // The offset is taken at the calendar's current instant, so daylight saving is included.
        int offset = timeZone.getOffset(calendar.getTimeInMillis());
        // Hours and minutes are made positive and the sign is added separately. An offset of
        // -12600000 ms gives hours -3 and minutes -30, printed as "(GMT-03:30) " followed by the
        // zone id.
        String timeString = String.format(Locale.ENGLISH, "%02d:%02d",
                Math.abs(offset / (60 * 60 * 1000)), Math.abs((offset / (60 * 1000)) % 60));
        return "(GMT" + (offset >= 0 ? "+" : "-") + timeString + ") " + timeZone.getID();
    }

}
