/*
 * Holds how a video widget is styled: one int background colour and three text style names, for
 * its empty, error and URL states, each read back through a getter.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Video widget.
 */
public class VideoStyle {
    private int backgroundColor;
    private String emptyTextStyle;
    private String errorTextStyle;
    private String urlTextStyle;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getEmptyTextStyle() {
        return emptyTextStyle;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public String getUrlTextStyle() {
        return urlTextStyle;
    }
}
