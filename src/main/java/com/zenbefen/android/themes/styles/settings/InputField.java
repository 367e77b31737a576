/*
 * Holds the text input field style that Gson reads from a theme object. WidgetSettings uses it for
 * both of its input keys, WidgetBaseStyle uses it for TextInput, and NumberInputStyle extends it.
 */
package com.zenbefen.android.themes.styles.settings;

/**
 * Text input fields. -1 for background color means transparent, -1 for corner radius in percent
 * means the dp radius is used.
 */
public class InputField {
    private String textStyle;
    private int strokeColor;
    /**
     * The stroke has two alphas, one for the selected state and one for the unselected state, and
     * both default to 1.0.
     */
    private float strokeAlpha = 1.0F;
    private float strokeUnselectedAlpha = 1.0F;
    private int strokeWidth;
    private int cornerRadius;
    private int cornerRadiusInPercent = -1;
    private int backgroundColor = -1;
    private float backgroundAlpha = 1.0F;
    /**
     * The only alpha here that does not default to 1.0; it stays 0.5 unless the theme sets it.
     */
    private float hintAlpha = 0.5F;

    public String getTextStyle() {
        return textStyle;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public float getStrokeUnselectedAlpha() {
        return strokeUnselectedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public float getHintAlpha() {
        return hintAlpha;
    }
}
