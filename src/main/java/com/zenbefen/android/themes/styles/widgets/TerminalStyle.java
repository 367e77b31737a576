/*
 * Holds the terminal's dark and light colors and its input line text style; unlike
 * DeviceTilesStyle, these colors have no -1 fallback.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Terminal widget.
 */
public class TerminalStyle {
    private int darkColor;
    private int lightColor;
    private String inputLineTextStyle;

    public int getDarkColor() {
        return darkColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public String getInputLineTextStyle() {
        return inputLineTextStyle;
    }
}
