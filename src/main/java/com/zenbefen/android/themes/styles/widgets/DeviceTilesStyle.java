/*
 * Holds the device tiles widget style. Unlike most style classes here, it resolves three values
 * against the AppTheme passed in: its palette and its dark and light colors. Plain getters return
 * the raw fields for everything else.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.palette.ThemePalette;

/**
 * Device tiles widget. darkColor and lightColor of -1 fall back to the theme colors; without its
 * own "pallete" the theme palette is used.
 */
public class DeviceTilesStyle {
    private int buttonColor;
    private int darkColor = -1;
    private int lightColor = -1;
    private int offlineColor;
    private float offlineAlpha = 1.0F;
    private int gridElementColor;
    private float gridElementAlpha = 1.0F;
    /**
     * The JSON key is this exact field name, so renaming the field changes which theme key is
     * read.
     */
    private int[] pallete;
    private String templateTitleTextStyle;
    private String tileButtonState;
    private String tileSuffixTextStyle;
    private String tileTitleTextStyle;
    private String tileValueTextStyle;

    public int getButtonColor() {
        return buttonColor;
    }

    public int getOfflineColor() {
        return offlineColor;
    }

    public float getOfflineAlpha() {
        return offlineAlpha;
    }

    public int getGridElementColor() {
        return gridElementColor;
    }

    public float getGridElementAlpha() {
        return gridElementAlpha;
    }

    public String getTemplateTitleTextStyle() {
        return templateTitleTextStyle;
    }

    public String getTileButtonState() {
        return tileButtonState;
    }

    public String getTileSuffixTextStyle() {
        return tileSuffixTextStyle;
    }

    public String getTileTitleTextStyle() {
        return tileTitleTextStyle;
    }

    public String getTileValueTextStyle() {
        return tileValueTextStyle;
    }

    /**
     * Builds a new ThemePalette on every call when the theme supplies an array; otherwise it
     * returns the theme's own palette.
     */
    public ThemePalette getPallete(AppTheme appTheme) {
        return pallete == null ? appTheme.getPalette() : new ThemePalette(appTheme, pallete);
    }

    /**
     * A stored -1 means unset and yields the theme's dark color; any other raw value goes through
     * parseColor, so a stored 3 returns appTheme.parseColor(3).
     */
    public int getDarkColor(AppTheme appTheme) {
        return darkColor == -1 ? appTheme.getDarkColor() : appTheme.parseColor(darkColor);
    }

    public int getLightColor(AppTheme appTheme) {
        return lightColor == -1 ? appTheme.getLightColor() : appTheme.parseColor(lightColor);
    }
}
