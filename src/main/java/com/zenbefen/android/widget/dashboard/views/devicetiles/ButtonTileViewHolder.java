/*
 * Binds a button-style device tile or its template into a ButtonTileLayout and gives the tile a
 * press animation. The first bind with a new theme name reads that theme's offline color and a
 * contrasting background color and hands the theme to the layout. Later binds with the same theme
 * name reuse those cached values. bind then locks the layout in those colors when the tile is
 * offline and offline disabling is on, and unlocks it otherwise.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.widget.swipe.Pressable;

/**
 * Holder for button tiles that implements Pressable, so a drag or swipe helper can scale it up
 * while held.
 */
class ButtonTileViewHolder extends RecyclerView.ViewHolder implements Pressable {

    /**
     * The same object as itemView, cast once in the constructor so the bind methods don't need to
     * cast again.
     */
    private ButtonTileLayout tileLayout;

    /**
     * Default values only; both colors are replaced from the theme on the first bind, because
     * themeName starts null.
     */
    private int offlineColor = Color.GRAY;
    private int backgroundColor = Color.BLACK;
    /**
     * Name of the theme last applied to the layout, used to skip theme work when consecutive binds
     * share a theme.
     */
    private String themeName;

    ButtonTileViewHolder(View itemView, ButtonTileLayout.TileSelectionListener selectionListener) {
        super(itemView);

        // The item view must be a ButtonTileLayout, or this cast throws ClassCastException.
        tileLayout = (ButtonTileLayout) itemView;
        tileLayout.setOnSelectedChangedListener(selectionListener);
    }

    public void bind(Tile tile, ButtonTileTemplate buttonTemplate, String themeName, int columnsClass, TextAlignment defaultAlignment, int tileSpan, boolean disableWhenOffline,
                     String deviceName, String iconName) {
        // The theme is resolved only when the name changes. For example, binding "dark" twice
        // reads the theme and sets colors once.
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            AppTheme theme = ThemeManager.getInstance().getTheme(themeName);

            DeviceTilesStyle style = theme.widget.deviceTiles;

            offlineColor = theme.parseColor(style.getOfflineColor(), style.getOfflineAlpha());
            // The background color is the opposite of the theme's brightness: a light theme gets
            // its dark color, a dark theme its light color.
            backgroundColor = theme.isLight() ? theme.getDarkColor() : theme.getLightColor();

            this.themeName = themeName;
            tileLayout.setAppTheme(ThemeManager.getInstance().getTheme(themeName));
        }

        tileLayout.bindTile(tile, buttonTemplate, defaultAlignment, deviceName, iconName, columnsClass, tileSpan);
        // Unlocking in the else branch matters because recycled holders may still carry the locked
        // colors of an earlier offline tile.
        if (disableWhenOffline && !tile.isOnline()) {
            tileLayout.setLockedColors(offlineColor, backgroundColor);
        } else {
            tileLayout.unlock();
        }
    }

    /**
     * Binds a template preview with no tile, so online state and lock colors are not touched; the
     * theme caching matches bind.
     */
    public void bindTemplate(ButtonTileTemplate buttonTemplate, String themeName, int columnsClass, TextAlignment defaultAlignment, int tileSpan) {
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            AppTheme theme = ThemeManager.getInstance().getTheme(themeName);

            DeviceTilesStyle style = theme.widget.deviceTiles;

            offlineColor = theme.parseColor(style.getOfflineColor(), style.getOfflineAlpha());
            backgroundColor = theme.isLight() ? theme.getDarkColor() : theme.getLightColor();

            this.themeName = themeName;
            tileLayout.setAppTheme(ThemeManager.getInstance().getTheme(themeName));
        }

        tileLayout.bindTemplate(buttonTemplate, defaultAlignment, columnsClass, tileSpan);
    }

    @Override
    public void onPressed() {
        // The view stops taking clicks while pressed so that releasing after a long press does not
        // also fire the click listener.
        itemView.setClickable(false);
        ViewCompat.animate(itemView)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    @Override
    public void onReleased() {
        // Restores clickability and scales back to 1.0 over the same platform short animation
        // duration used by onPressed.
        itemView.setClickable(true);
        ViewCompat.animate(itemView)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

}
