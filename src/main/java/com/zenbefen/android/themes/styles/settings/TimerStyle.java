/*
 * Holds the single text style of the timer editor, which is null when the theme omits it.
 */
package com.zenbefen.android.themes.styles.settings;

/**
 * Timer editor.
 */
public class TimerStyle {
    private String intervalBorderTextStyle;

    public String getIntervalBorderTextStyle() {
        return intervalBorderTextStyle;
    }
}
