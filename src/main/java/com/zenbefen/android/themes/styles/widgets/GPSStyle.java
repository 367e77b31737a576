package com.zenbefen.android.themes.styles.widgets;

/**
 * GPS widgets: icon color while disabled.
 */
public class GPSStyle {
    public int disabledColor;
    public float disabledAlpha = 1.0F;
}
