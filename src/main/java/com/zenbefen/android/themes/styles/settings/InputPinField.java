/*
 * Describes the pin selection buttons as Gson fills them: text styles for the normal, selected and
 * help text, a stroke with normal and pressed alphas that default to 1.0, and an array of raw pin
 * colors.
 */
package com.zenbefen.android.themes.styles.settings;

/**
 * Pin selection buttons; pinColors are raw theme colors, one per pin line.
 */
public class InputPinField {
    private String textStyle;
    private String selectedTextStyle;
    private String helpTextStyle;
    private int strokeColor;
    private float strokeAlpha = 1.0F;
    private float strokePressedAlpha = 1.0F;
    private int strokeWidth;
    private int cornerRadius;
    /**
     * Null when the theme omits it; the getter returns this array itself, not a copy.
     */
    private int[] pinColors;

    public String getTextStyle() {
        return textStyle;
    }

    public String getSelectedTextStyle() {
        return selectedTextStyle;
    }

    public String getHelpTextStyle() {
        return helpTextStyle;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public float getStrokePressedAlpha() {
        return strokePressedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int[] getPinColors() {
        return pinColors;
    }
}
