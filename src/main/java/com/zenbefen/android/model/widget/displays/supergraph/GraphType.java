package com.zenbefen.android.model.widget.displays.supergraph;

import cc.zenbefen.export.AppResources;

/**
 * How a data stream is drawn; each kind has its legend icon.
 */
public enum GraphType {

    LINE(AppResources.DrawableResources.icn_linechart),
    FILLED_LINE(AppResources.DrawableResources.icn_areachart),
    BAR(AppResources.DrawableResources.icn_barchart),
    BINARY(AppResources.DrawableResources.icn_linechart);

    private final int iconResId;

    GraphType(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
