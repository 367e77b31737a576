/*
 * Holds the settings screen body values as Gson fills them: two colors, a separator alpha that
 * defaults to 1.0, two text styles and three int arrays of raw theme colors.
 */
package com.zenbefen.android.themes.styles.settings;

/**
 * Body of the settings screens. The palette and gradients are raw theme colors, parsed by
 * ThemePalette.
 */
public class Body {
    private int backgroundColor;
    private int separatorColor;
    private float separatorAlpha = 1.0F;
    private String labelTextStyle;
    private String promptTextStyle;
    /**
     * Each array stays null when its key is absent; the getters hand out the stored array itself,
     * so a change a caller makes is seen by every later reader.
     */
    private int[] customizedPalette;
    private int[] warmGradient;
    private int[] coldGradient;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public float getSeparatorAlpha() {
        return separatorAlpha;
    }

    public String getLabelTextStyle() {
        return labelTextStyle;
    }

    public String getPromptTextStyle() {
        return promptTextStyle;
    }

    public int[] getCustomizedPalette() {
        return customizedPalette;
    }

    public int[] getWarmGradient() {
        return warmGradient;
    }

    public int[] getColdGradient() {
        return coldGradient;
    }
}
