package com.zenbefen.android.model.widget.other.reporting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * How timestamps are written in report files: epoch milliseconds (TS) or a date pattern.
 */
public enum Format {

    TS(null),
    ISO_SIMPLE("yyyy-MM-dd'T'HH:mm:ss"),
    ISO_US("MM/dd/yy'T'hh:mm:ss a"),
    ISO_SIMPLE_WITHOUT_SECONDS("yyyy-MM-dd'T'HH:mm");

    private final String pattern;

    Format(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * The date as this format writes it in the given time zone.
     */
    public String format(Date date, String timeZoneId) {
        if (pattern == null) {
            return String.valueOf(date.getTime());
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        if (timeZoneId != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return dateFormat.format(date);
    }
}
