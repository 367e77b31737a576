package com.zenbefen.android.themes.styles.widgets;

/**
 * Styled button widget; stroke and corners radius in dp.
 */
public class StyledButtonStyle {
    private int stroke;
    private int cornersRadius;
    private String textStyle;

    public int getStroke() {
        return stroke;
    }

    public int getCornersRadius() {
        return cornersRadius;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
