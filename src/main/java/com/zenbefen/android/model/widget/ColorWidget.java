package com.zenbefen.android.model.widget;

/**
 * Widget with one main color. isDefaultColor tells whether the color still follows the theme.
 */
public interface ColorWidget extends ThemableWidget {

    int getColor();

    void setColor(int color);

    boolean isDefaultColor();

    void setDefaultColor(boolean defaultColor);
}
