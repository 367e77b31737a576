/*
 * Holds the player's name text style in a public field.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * Player widget.
 */
public class PlayerStyle {
    public String nameTextStyle;
}
