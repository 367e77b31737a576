/*
 * Turns a theme's raw color values into display colors through AppTheme.parseColor and holds them
 * as a palette plus optional warm and cold gradients. The theme-based constructor reads the
 * palette and gradients from the widget body settings and stores each gradient both in order and
 * reversed. updateGradients repeats the gradient part after the theme changes. The array-based
 * constructor builds only a palette, leaving all gradients null.
 */
package com.zenbefen.android.themes.palette;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.Body;

public class ThemePalette {

    /**
     * Values appended by addColor are stored as given, without going through parseColor.
     */
    private int[] palette;

    private int[] warmGradient;

    private int[] coldGradient;

    private int[] coldGradientReversed;
    private int[] warmGradientReversed;

    public ThemePalette(AppTheme theme) {
        // The customized palette must be non-null, as its length is read; a gradient may be
        // absent, and then both of its fields stay null.
        Body body = theme.widgetSettings.body;
        int[] palette = body.getCustomizedPalette();
        int[] warmGradient = body.getWarmGradient();
        int[] coldGradient = body.getColdGradient();

        this.palette = parseColors(theme, palette);
        if (warmGradient != null) {
            this.warmGradient = parseColors(theme, warmGradient);
            this.warmGradientReversed = parseColors(theme, warmGradient, true);
        } else {
            this.warmGradient = null;
            this.warmGradientReversed = null;
        }
        if (coldGradient != null) {
            this.coldGradient = parseColors(theme, coldGradient);
            this.coldGradientReversed = parseColors(theme, coldGradient, true);
        } else {
            this.coldGradient = null;
            this.coldGradientReversed = null;
        }
    }

    public ThemePalette(AppTheme theme, int[] palette) {
        int tempLen = palette.length;
        this.palette = new int[tempLen];
        for (int i = 0; i < tempLen; i++) {
            this.palette[i] = theme.parseColor(palette[i]);
        }
    }

    private static int[] parseColors(AppTheme theme, int[] res) {
        return parseColors(theme, res, false);
    }

    /**
     * With reverse set, output index i reads input index length-1-i before parsing, so {a, b, c}
     * becomes parsed {c, b, a}.
     */
    private static int[] parseColors(AppTheme theme, int[] res, boolean reverse) {
        int tempLen = res.length;
        int[] result = new int[tempLen];
        for (int i = 0; i < tempLen; i++) {
            int color = reverse ? res[tempLen - 1 - i] : res[i];
            result[i] = theme.parseColor(color);
        }
        return result;
    }

    public void updateGradients(AppTheme theme) {
        Body body = theme.widgetSettings.body;
        int[] warmGradient = body.getWarmGradient();
        int[] coldGradient = body.getColdGradient();

        if (warmGradient != null) {
            this.warmGradient = parseColors(theme, warmGradient);
            this.warmGradientReversed = parseColors(theme, warmGradient, true);
        } else {
            this.warmGradient = null;
            this.warmGradientReversed = null;
        }
        if (coldGradient != null) {
            this.coldGradient = parseColors(theme, coldGradient);
            this.coldGradientReversed = parseColors(theme, coldGradient, true);
        } else {
            this.coldGradient = null;
            this.coldGradientReversed = null;
        }
    }

    /**
     * Copies into a new array one slot longer and swaps it in, so each call copies the whole
     * palette.
     */
    public void addColor(int color) {
        int[] array = new int[palette.length + 1];
        System.arraycopy(palette, 0, array, 0, palette.length);
        array[palette.length] = color;
        palette = array;
    }

    public int[] getWarmGradient() {
        return warmGradient;
    }

    public int[] getColdGradient() {
        return coldGradient;
    }

    public int[] getWarmGradientReversed() {
        return warmGradientReversed;
    }

    public int[] getColdGradientReversed() {
        return coldGradientReversed;
    }

    /**
     * True only when both gradients are present; a theme with just one gradient, or a palette
     * built from an array, reports false.
     */
    public boolean hasGradients() {
        return warmGradient != null
                && coldGradient != null;
    }

}
