package com.zenbefen.android.themes.styles.widgets;

/**
 * Dashboard button widget. -1 for corner radius in percent means the dp radius is used.
 */
public class ButtonStyle {
    private int stroke;
    private int cornerRadius;
    private int cornerRadiusInPercent = -1;
    private int textSelectedColor;
    private String textStyle;

    public int getStroke() {
        return stroke;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public int getTextSelectedColor() {
        return textSelectedColor;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
