/*
 * Holds two map colors, for the marker and the user location, each 0 when the theme omits it.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Map widget.
 */
public class MapStyle {
    private int markerColor;
    private int userLocationColor;

    public int getMarkerColor() {
        return markerColor;
    }

    public int getUserLocationColor() {
        return userLocationColor;
    }
}
