package com.zenbefen.android.themes.styles.widgets;

/**
 * Number input widget.
 */
public class NumberInputStyle {
    private String textStyle;

    public String getTextStyle() {
        return textStyle;
    }
}
