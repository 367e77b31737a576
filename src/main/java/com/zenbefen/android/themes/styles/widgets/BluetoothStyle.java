/*
 * Gson fills two color and alpha pairs from the theme; a missing alpha stays at 1.0 and a missing
 * color at 0.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Bluetooth widgets: icon color when connected and when not.
 */
public class BluetoothStyle {
    private int enabledColor;
    private float enabledAlpha = 1.0F;
    private int disabledColor;
    private float disabledAlpha = 1.0F;

    public int getEnabledColor() {
        return enabledColor;
    }

    public float getEnabledAlpha() {
        return enabledAlpha;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public float getDisabledAlpha() {
        return disabledAlpha;
    }
}
