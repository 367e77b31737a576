package com.zenbefen.android.themes.styles.widgets;

/**
 * RGB widget: the handle of the color picker.
 */
public class RGBStyle {
    private int handleStrokeColor;
    private int handleStrokeWidth;

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }
}
