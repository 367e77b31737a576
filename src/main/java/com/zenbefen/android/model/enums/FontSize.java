package com.zenbefen.android.model.enums;

/**
 * Text size a widget shows its value with, as a factor of the largest size that fits.
 */
public enum FontSize {

    SMALL(0.5f),
    MEDIUM(0.75f),
    LARGE(1f);

    private final float factor;

    FontSize(float factor) {
        this.factor = factor;
    }

    public float getFactor() {
        return factor;
    }
}
