/*
 * Holds the enhanced graph's theme values: fill alphas for the area, bar and binary charts, a
 * gradient alpha array, and colors and text styles for the axis, goal, legend, period, position
 * marker, title and value bar. Every scalar alpha defaults to 1.0, while the gradient array stays
 * null when absent.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Enhanced graph widget; gradientFillAlpha holds three alphas (top, middle, bottom).
 */
public class SuperGraphStyle {
    private float areaAlpha = 1.0F;
    private float barAlpha = 1.0F;
    private float binaryFillAlpha = 1.0F;
    /**
     * Nothing here checks the array length, so a theme array with fewer than three elements passes
     * through unchanged and readers must guard their indexes.
     */
    private float[] gradientFillAlpha;
    private String axisTextStyle;
    private int buttonIconColor;
    private int goalLineColor;
    private String goalTextStyle;
    /**
     * The goal tint has an alpha that defaults to 1.0, while the goal line color has none.
     */
    private int goalTintColor;
    private float goalTintAlpha = 1.0F;
    private String legendTextStyle;
    private String messageTextStyle;
    private int periodSelectionColor;
    private String periodTextStyle;
    private int positionBackgroundColor;
    private int positionLineColor;
    private String positionTextStyle;
    private String titleTextStyle;
    private int valueBarBackgroundColor;
    private float valueBarBackgroundAlpha = 1.0F;
    private String valueTextStyle;

    public float getAreaAlpha() {
        return areaAlpha;
    }

    public float getBarAlpha() {
        return barAlpha;
    }

    public float getBinaryFillAlpha() {
        return binaryFillAlpha;
    }

    /**
     * Returns the stored array, so a caller that writes into it changes the values every later
     * caller sees.
     */
    public float[] getGradientFillAlpha() {
        return gradientFillAlpha;
    }

    public String getAxisTextStyle() {
        return axisTextStyle;
    }

    public int getButtonIconColor() {
        return buttonIconColor;
    }

    public int getGoalLineColor() {
        return goalLineColor;
    }

    public String getGoalTextStyle() {
        return goalTextStyle;
    }

    public int getGoalTintColor() {
        return goalTintColor;
    }

    public float getGoalTintAlpha() {
        return goalTintAlpha;
    }

    public String getLegendTextStyle() {
        return legendTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public int getPeriodSelectionColor() {
        return periodSelectionColor;
    }

    public String getPeriodTextStyle() {
        return periodTextStyle;
    }

    public int getPositionBackgroundColor() {
        return positionBackgroundColor;
    }

    public int getPositionLineColor() {
        return positionLineColor;
    }

    public String getPositionTextStyle() {
        return positionTextStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public int getValueBarBackgroundColor() {
        return valueBarBackgroundColor;
    }

    public float getValueBarBackgroundAlpha() {
        return valueBarBackgroundAlpha;
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }
}
