/*
 * Holds the time input's two text styles, for time and for week, each null when the theme omits
 * it.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Time input widget.
 */
public class TimeInputStyle {
    private String timeTextStyle;
    private String weekTextStyle;

    public String getTimeTextStyle() {
        return timeTextStyle;
    }

    public String getWeekTextStyle() {
        return weekTextStyle;
    }
}
