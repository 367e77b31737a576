/*
 * Holds the gauge's two label text styles and its path background color, whose alpha defaults to
 * 1.0 when it is missing from the theme.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Gauge widget.
 */
public class GaugeStyle {
    private String minMaxLabelTextStyle;
    private String valueLabelTextStyle;
    private int pathBackgroundColor;
    private float pathBackgroundAlpha = 1.0F;

    public String getMinMaxLabelTextStyle() {
        return minMaxLabelTextStyle;
    }

    public String getValueLabelTextStyle() {
        return valueLabelTextStyle;
    }

    public int getPathBackgroundColor() {
        return pathBackgroundColor;
    }

    public float getPathBackgroundAlpha() {
        return pathBackgroundAlpha;
    }
}
