/*
 * Binds a header row that shows a template's name over the template's tile color. Theme colors and
 * the palette are cached and reloaded only when the theme name changes. The name color is chosen
 * for contrast against the resolved background.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.ColorUtils;

class TemplateNameHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    /**
     * Needed to expand gradient tile colors into their component colors.
     */
    private ThemePalette palette;

    private boolean lightTheme = false;
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;

    /**
     * Null until the first bind, which forces the first theme load.
     */
    private String themeName;

    TemplateNameHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(AppResources.IdResources.template_name);
    }

    public void bindTemplate(TileTemplate templ, TextAlignment textAlignment, String themeName) {
        //apply theme
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            this.themeName = themeName;

            ThemeManager themeManager = ThemeManager.getInstance();

            AppTheme appTheme = themeManager.getTheme(themeName);
            DeviceTilesStyle widgetStyle = appTheme.widget.deviceTiles;

            this.darkColor = widgetStyle.getDarkColor(appTheme);
            this.lightColor = widgetStyle.getLightColor(appTheme);

            this.lightTheme = appTheme.isLight();

            this.palette = widgetStyle.getPallete(appTheme);

            themeManager.applyTextStyle(nameView, appTheme, appTheme.getTextStyle(widgetStyle.getTemplateTitleTextStyle()));
        }

        if (TextUtils.isEmpty(templ.getName())) {
            // An empty or null template name shows the hint string instead.
            nameView.setText(AppResources.StringResources.hint_template);
        } else {
            nameView.setText(templ.getName());
        }

        int color = templ.getTileColor();
        // Gradients cannot be set as a plain background color, so the last entry is used; for
        // colors [a, b, c] the background is c.
        if (ColorUtils.isGradient(color)) { //use the last color of the gradient
            int[] colors = ColorUtils.getGradientColors(color, palette);
            color = colors[colors.length - 1];
        }
        itemView.setBackgroundColor(color);
        // Exact matches flip the contrast: a dark background gets light text and a light one gets
        // dark text. Any other color falls back to the theme's usual text color.
        if (color == darkColor) {
            nameView.setTextColor(lightColor);
        } else if (color == lightColor) {
            nameView.setTextColor(darkColor);
        } else {
            if (lightTheme) {
                nameView.setTextColor(darkColor);
            } else {
                nameView.setTextColor(lightColor);
            }
        }

        int gravity = textAlignment.getGravity();
        nameView.setGravity(gravity);
    }
}
