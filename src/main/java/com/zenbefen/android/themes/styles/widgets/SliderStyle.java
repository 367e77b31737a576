/*
 * Holds slider handle, path and progress values: colors, radii, shadow blur and widths, plus a
 * strips color and a flag. The handle shadow and path alphas default to 1.0, and everything else
 * defaults to 0 or false.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Slider widgets; radii, blur and widths in dp.
 */
public class SliderStyle {
    private int handleCornerRadius;
    private int handleFillColor;
    private int handleShadowColor;
    private float handleShadowAlpha = 1.0F;
    private int handleShadowBlur;
    private int handleStrokeColor;
    private int handleStrokeWidth;
    /**
     * The path has an alpha here but no color of its own.
     */
    private float pathAlpha = 1.0F;
    private int pathCornerRadius;
    private int progressCornerRadius;
    private int stripsColor;
    /**
     * A flag paired with stripsColor; it is false when the theme omits it.
     */
    private boolean stripsStrictColor;

    public int getHandleCornerRadius() {
        return handleCornerRadius;
    }

    public int getHandleFillColor() {
        return handleFillColor;
    }

    public int getHandleShadowColor() {
        return handleShadowColor;
    }

    public float getHandleShadowAlpha() {
        return handleShadowAlpha;
    }

    public int getHandleShadowBlur() {
        return handleShadowBlur;
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }

    public float getPathAlpha() {
        return pathAlpha;
    }

    public int getPathCornerRadius() {
        return pathCornerRadius;
    }

    public int getProgressCornerRadius() {
        return progressCornerRadius;
    }

    public int getStripsColor() {
        return stripsColor;
    }

    public boolean isStripsStrictColor() {
        return stripsStrictColor;
    }
}
