package com.zenbefen.android.model.widget;

import com.zenbefen.android.themes.AppTheme;

/**
 * Widget with one main color. isDefaultColor tells whether the color still follows the theme.
 */
public interface ColorWidget extends ThemableWidget {

    int getColor();

    void setColor(int color);

    boolean isDefaultColor();

    void setDefaultColor(boolean defaultColor);

    /**
     * Moves the widget's color to the new theme (see ColorWidgetHelper); true if it changed.
     */
    static boolean changeColor(ColorWidget colorWidget, AppTheme oldTheme, AppTheme newTheme, boolean isByTag) {
        return ColorWidgetHelper.changeColor(colorWidget, oldTheme, newTheme, isByTag);
    }

    default boolean changeColor(AppTheme oldTheme, AppTheme newTheme, boolean isByTag) {
        return ColorWidgetHelper.changeColor(this, oldTheme, newTheme, isByTag);
    }
}
