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

    /**
     * Factor for text drawn inside a larger area (gauge value): one step bigger than getFactor.
     */
    public float getLargeHeightFactor() {
        return Math.min(1f, factor + 0.25f);
    }
}
