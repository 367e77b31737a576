/*
 * Binds the "add" cell of a tile grid: an icon and a label whose tint, text style, text color and
 * cell background come from a named theme. bind caches the theme name, the two text colors and the
 * light flag, and reloads the theme only when the name changes. Repeated binds with the same theme
 * therefore only update the background and the label's visibility and color. The label is hidden
 * when the item count is zero and otherwise colored from the cached light flag.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;

class AddTileViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView textView;
    private String themeName;

    private boolean light = false;
    /**
     * Until bind applies a theme, light is false, so a visible label would use textColorDark,
     * which starts as white.
     */
    private int textColorDark = 0xFFFFFFFF;
    private int textColorLight = 0xFF000000;

    private int backgroundColor = 0;

    AddTileViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.image_add);
        // The icon stays white until bind applies the theme's button color.
        iconView.setColorFilter(0xffffffff);
        textView = itemView.findViewById(R.id.text_add);
    }

    public void bind(String themeName, int itemCount, int backgroundColor) {
        // The theme is reloaded only when the name differs; while no name has been cached yet,
        // every call reloads.
        if (this.themeName == null || !TextUtils.equals(this.themeName, themeName)) {
            this.themeName = themeName;

            ThemeManager themeManager = ThemeManager.getInstance();

            AppTheme appTheme = themeManager.getTheme(themeName);

            DeviceTilesStyle style = appTheme.widget.deviceTiles;

            iconView.setColorFilter(appTheme.parseColor(style.getButtonColor()));
            themeManager.applyTextStyle(textView, appTheme,
                    appTheme.getTextStyle(style.getTemplateTitleTextStyle()));

            // The assignments cross over: on a light theme the label gets the style's dark color,
            // and on a dark theme its light color.
            textColorLight = style.getDarkColor(appTheme);
            textColorDark = style.getLightColor(appTheme);

            light = appTheme.isLight();
        }
        // The background is reapplied only when the color passed in differs from the one cached on
        // the last call.
        if (backgroundColor != this.backgroundColor) {
            this.backgroundColor = backgroundColor;
            itemView.setBackgroundColor(backgroundColor);
        }

        // Zero items hides the label entirely, and its color is only updated while it is visible.
        if (itemCount == 0) {
            if (textView.getVisibility() != View.GONE) {
                textView.setVisibility(View.GONE);
            }
        } else {
            if (textView.getVisibility() != View.VISIBLE) {
                textView.setVisibility(View.VISIBLE);
            }

            if (light) {
                textView.setTextColor(textColorLight);
            } else {
                textView.setTextColor(textColorDark);
            }
        }
    }
}
