/*
 * Holds the live graph's grid colors and timestamp label style; only the grid background has an
 * alpha, and it defaults to 1.0 when absent.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Live graph widget.
 */
public class GraphStyle {
    private int gridBackgroundColor;
    private float gridBackgroundAlpha = 1.0F;
    private int gridLinesColor;
    private String timestampLabelTextStyle;

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    public float getGridBackgroundAlpha() {
        return gridBackgroundAlpha;
    }

    public int getGridLinesColor() {
        return gridLinesColor;
    }

    public String getTimestampLabelTextStyle() {
        return timestampLabelTextStyle;
    }
}
