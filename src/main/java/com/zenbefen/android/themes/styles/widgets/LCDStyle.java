package com.zenbefen.android.themes.styles.widgets;

/**
 * LCD widget: text colors and the drawable name of its logo (null for the default logo).
 */
public class LCDStyle {
    private int darkColor;
    private int lightColor;
    private String logoImage;

    public int getDarkColor() {
        return darkColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public String getLogoImage() {
        return logoImage;
    }
}
