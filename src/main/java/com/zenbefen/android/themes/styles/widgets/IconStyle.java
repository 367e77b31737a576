package com.zenbefen.android.themes.styles.widgets;

/**
 * Widgets shown as a plain icon (mail, twitter): the icon color.
 */
public class IconStyle {
    private int color;

    public int getColor() {
        return color;
    }
}
