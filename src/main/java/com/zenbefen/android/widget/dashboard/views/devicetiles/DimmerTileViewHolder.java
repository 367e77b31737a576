/*
 * Binds a dimmer-style device tile or its template into a DimmerTileLayout and gives it the same
 * press animation as button tiles. The theme is passed to the layout only when the theme name
 * differs from the one last applied. When a tile is offline and offline disabling is on, bind
 * follows the active bind with a forced selected update. A tile that is not offline gets no
 * follow-up call, so the layout keeps whatever bindActive set.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.swipe.Pressable;

/**
 * Holder for dimmer tiles; its item view must be a DimmerTileLayout, which every method casts to.
 */
class DimmerTileViewHolder extends RecyclerView.ViewHolder implements Pressable {

    /**
     * Theme name last applied, starting null so the first bind always sets the theme.
     */
    private String themeName;

    DimmerTileViewHolder(View itemView, DimmerTileLayout.OnSelectedChangedListener listener) {
        // The selection listener is attached once here, so recycled holders keep reporting to the
        // same listener.
        super(itemView);

        ((DimmerTileLayout) itemView).setOnSelectedChangedListener(listener);
    }

    /**
     * Template preview bind; online state is not involved.
     */
    public void bindTemplate(DimmerTileTemplate dimmerTemplate, String themeName, int columnsClass, TextAlignment defaultAlignment, int tileSpan) {
        DimmerTileLayout tileLayout = (DimmerTileLayout) itemView;
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            tileLayout.setAppTheme(ThemeManager.getInstance().getTheme(themeName));
            this.themeName = themeName;
        }
        tileLayout.bindTemplate(dimmerTemplate, defaultAlignment, columnsClass, tileSpan);
    }

    public void bind(Project project, Tile tile, DimmerTileTemplate dimmerTemplate, String themeName,
                     int columnsClass, TextAlignment defaultAlignment, int tileSpan, boolean disableWhenOffline,
                     String deviceName, String iconName) {
        DimmerTileLayout tileLayout = (DimmerTileLayout) itemView;
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            tileLayout.setAppTheme(ThemeManager.getInstance().getTheme(themeName));
            this.themeName = themeName;
        }

        // Binds the live tile first; the offline update below must run after it so it is not
        // overwritten.
        tileLayout.bindActive(project, dimmerTemplate, tile, defaultAlignment, deviceName, iconName, columnsClass, tileSpan);
        if (disableWhenOffline && !tile.isOnline()) {
            // Passes true to updateSelected for an offline tile when offline disabling is on.
            tileLayout.updateSelected(project, dimmerTemplate, tile, true);
        }
    }

    @Override
    public void onPressed() {
        // Same press handling as button tiles: clicks are blocked while the view is scaled to 1.1.
        itemView.setClickable(false);
        ViewCompat.animate(itemView)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    @Override
    public void onReleased() {
        // Re-enables clicks and animates back to normal size over the platform short animation
        // time.
        itemView.setClickable(true);
        ViewCompat.animate(itemView)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

}
