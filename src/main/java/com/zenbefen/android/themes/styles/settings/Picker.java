/*
 * Holds picker colors and text styles read from the theme JSON; the separator alpha defaults to
 * 1.0, and the other fields default to 0 or null when their keys are absent.
 */
package com.zenbefen.android.themes.styles.settings;

/**
 * Picker dialogs and wheels.
 */
public class Picker {
    private int backgroundColor;
    private String headerTextStyle;
    private String pinTypeTextStyle;
    private int separatorColor;
    private float separatorAlpha = 1.0F;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getHeaderTextStyle() {
        return headerTextStyle;
    }

    public String getPinTypeTextStyle() {
        return pinTypeTextStyle;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public float getSeparatorAlpha() {
        return separatorAlpha;
    }
}
