package com.zenbefen.android.themes.styles.widgets;

/**
 * Value display and labeled value widgets.
 */
public class ValueDisplayStyle {
    private String valueTextStyle;

    public String getValueTextStyle() {
        return valueTextStyle;
    }
}
