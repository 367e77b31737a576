/*
 * Works out a color widget's color after a theme switch, stores it, and reports whether it
 * changed.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.themes.AppTheme;

public abstract class ColorWidgetHelper {

    public static boolean changeColor(ColorWidget colorWidget, AppTheme oldTheme, AppTheme newTheme, boolean isByTag) {
        int color = colorWidget.getColor();
        // Tag mode maps through the theme tags. Otherwise a default color takes the new theme's
        // default for the widget type, and a custom color changes only on a light/dark flip.
        if (isByTag) {
            color = ThemableWidgetHelper.getColor(color, oldTheme, newTheme);
        } else if (colorWidget.isDefaultColor()) {
            if (colorWidget instanceof Widget) {
                color = newTheme.getDefaultColor(((Widget) colorWidget).getType());
            }
        } else {
            boolean oldLight = oldTheme.isLight();
            boolean newLight = newTheme.isLight();
            if (oldLight != newLight) {
                if (oldLight) {
                    color = color == oldTheme.getDarkColor() ? newTheme.getLightColor() : color;
                } else {
                    color = color == oldTheme.getLightColor() ? newTheme.getDarkColor() : color;
                }
            }
        }

        // Comparing with the stored color gives true only for a real change; for example, a
        // light-to-light switch leaves a custom color alone and returns false.
        if (color != colorWidget.getColor()) {
            colorWidget.setColor(color);
            return true;
        }

        return false;
    }

}
