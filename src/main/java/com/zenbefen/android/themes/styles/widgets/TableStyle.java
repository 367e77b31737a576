/*
 * Holds table colors, text styles and sizes in public fields that callers read directly; the
 * background and unselected alphas default to 1.0.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Table widget; cornersSize and dividerHeight in dp.
 */
public class TableStyle {
    public int backgroundColor;
    public float backgroundAlpha = 1.0F;
    public int cornersSize;
    public int currentRowColor;
    public int indicatorColor;
    public String nameTextStyle;
    public float unselectedAlpha = 1.0F;
    public String valueTextStyle;
    public int dividerHeight;
    public String messageTextStyle;
}
