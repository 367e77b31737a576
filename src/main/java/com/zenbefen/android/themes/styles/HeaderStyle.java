package com.zenbefen.android.themes.styles;

/**
 * Toolbar of the screens: its background color and title text style.
 */
public class HeaderStyle {
    private int backgroundColor;
    private String textStyle;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
