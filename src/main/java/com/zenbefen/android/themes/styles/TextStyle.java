/*
 * Describes text appearance as a font key, size, color, alpha, uppercase flag and line height,
 * with copy constructors and a 4/3 size scale for tablets. getFont asks a theme to turn the font
 * key into a font name, while getFontName returns the key itself.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.AppTheme;

public class TextStyle {
    public static final String FONT_PRIMARY = "primary";
    public static final String FONT_SECONDARY = "secondary";
    public static final String FONT_TERMINAL = "terminal";
    /**
     * Defaults to the same key as FONT_PRIMARY, with alpha 1, when an object is built by the
     * no-argument constructor.
     */
    private String font = "primary";
    private float alpha = 1.0F;
    private int size;
    private int color;
    private boolean uppercase;
    private int lineHeight;

    public static int getTabletScaledSize(TextStyle style) {
        return getTabletScaledSize(style.size);
    }

    public static int getTabletScaledSize(int size) {
        // Multiplies before dividing and truncates, so 14 gives 18 and 18 gives 24.
        return size * 4 / 3;
    }

    public TextStyle() {}

    public TextStyle(TextStyle style) {
        size = style.size;
        color = style.color;
        font = style.font;
        alpha = style.alpha;
        uppercase = style.uppercase;
        lineHeight = style.lineHeight;
    }

    /**
     * The same copy as the constructor above, except the color, which comes from the argument.
     */
    public TextStyle(TextStyle style, int color) {
        size = style.size;
        this.color = color;
        font = style.font;
        alpha = style.alpha;
        uppercase = style.uppercase;
        lineHeight = style.lineHeight;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public String getFont(AppTheme theme) {
        return theme.getFont(font);
    }

    public String getFontName() {
        return font;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isUppercase() {
        return uppercase;
    }
}
