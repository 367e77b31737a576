/*
 * Shows a settings icon on a background color given by the caller, tinting the icon to contrast
 * with it. Theme light and dark colors are cached by theme name, and the background and tint are
 * updated only when the color differs from the last one applied.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

class TileSettingsHolder extends RecyclerView.ViewHolder {

    private ImageView settingsIcon;

    /**
     * Last background applied; because it starts at 0, a first call with color 0 changes neither
     * the background nor the tint.
     */
    private int lastColor = 0;

    private boolean lightTheme = true;
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;

    private String themeName;

    TileSettingsHolder(View itemView) {
        super(itemView);
        settingsIcon = (ImageView) itemView.findViewById(AppResources.IdResources.action_settings);
        // Starts white so the icon has a tint before applyColor first runs.
        settingsIcon.setColorFilter(lightColor);
    }

    public void applyColor(String themeName, int color) {
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            this.themeName = themeName;

            // The theme is loaded only when the name changes; its colors feed the contrast choice
            // below.
            AppTheme appTheme = ThemeManager.getInstance().getTheme(themeName);

            lightTheme = appTheme.isLight();

            darkColor = appTheme.getDarkColor();
            lightColor = appTheme.getLightColor();
        }

        if (color != lastColor) {
            lastColor = color;

            itemView.setBackgroundColor(color);
            //change icon color according to the background
            if (color == darkColor) {
                settingsIcon.setColorFilter(lightColor);
            } else if (color == lightColor) {
                settingsIcon.setColorFilter(darkColor);
            } else {
                // Colors that match neither theme color use dark on light themes and light on dark
                // ones.
                settingsIcon.setColorFilter(lightTheme ? darkColor : lightColor);
            }
        }
    }
}
