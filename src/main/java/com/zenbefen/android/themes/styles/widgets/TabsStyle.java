/*
 * Holds the selected tab color and the tab item text style.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Tabs widget.
 */
public class TabsStyle {
    public int selectedColor;
    public String tabItemTextStyle;
}
