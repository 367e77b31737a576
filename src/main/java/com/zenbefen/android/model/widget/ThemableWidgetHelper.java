/*
 * Maps a single color from one app theme to another, either by a shared color tag or by swapping
 * the dark and light colors when the themes differ in lightness. ColorWidgetHelper uses it for
 * tag-based theme changes.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.themes.AppTheme;

public abstract class ThemableWidgetHelper {

    public static int getColor(int originalColor, AppTheme oldTheme, AppTheme newTheme) {
        int color;
        // When both arguments are the same theme object, a color equal to the theme's changed
        // color moves to the primary color if a changed-color tag exists; any other color is kept.
        if (oldTheme == newTheme) {
            String changedColorTag = newTheme.getChangedColorTag();
            if (changedColorTag != null && originalColor == newTheme.getChangedColor()) {
                color = newTheme.getPrimaryColor();
            } else {
                color = originalColor;
            }
        } else {
            // Untagged colors, and tagged ones with no counterpart in the new theme, fall back to
            // the light/dark swap.
            String tag = oldTheme.getTagByColor(originalColor);
            if (tag != null) {
                // A tagged color takes the new theme's color for the same tag. -1 means the tag
                // has no color in the new theme, unless the tag's color there is white.
                color = newTheme.getColorByTag(tag);
                //color not found, assume black or white
                if (color == -1 && !newTheme.hasColorTag(tag)) {
                    boolean oldLight = oldTheme.isLight();
                    boolean newLight = newTheme.isLight();
                    color = originalColor;
                    // The swap only touches the old theme's exact dark or light color. Example:
                    // going from light to dark turns the old dark color into the new light color
                    // and leaves every other color as it was.
                    if (oldLight != newLight) {
                        if (oldLight) {
                            color = originalColor == oldTheme.getDarkColor() ? newTheme.getLightColor() : color;
                        } else {
                            color = originalColor == oldTheme.getLightColor() ? newTheme.getDarkColor() : color;
                        }
                    }
                }
            } else {
                boolean oldLight = oldTheme.isLight();
                boolean newLight = newTheme.isLight();
                color = originalColor;
                if (oldLight != newLight) {
                    if (oldLight) {
                        color = originalColor == oldTheme.getDarkColor() ? newTheme.getLightColor() : color;
                    } else {
                        color = originalColor == oldTheme.getLightColor() ? newTheme.getDarkColor() : color;
                    }
                }
            }
        }

        return color;
    }

}
