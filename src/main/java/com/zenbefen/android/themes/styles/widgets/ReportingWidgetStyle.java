package com.zenbefen.android.themes.styles.widgets;

/**
 * Reports widget; stroke and corners radius are in dp.
 */
public class ReportingWidgetStyle {
    private float stroke;
    private float cornersRadius;
    private String valueTextStyle;

    public float getStroke() {
        return stroke;
    }

    public float getCornersRadius() {
        return cornersRadius;
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }
}
