/*
 * Describes the settings screen buttons as a set of common values plus one details object for each
 * of five button kinds, each read from its own capitalized JSON key. The four plain kinds share
 * ButtonStyleDetails, whose -1 defaults mark values the theme left unset. The selectable kind has
 * its own class with separate selected and unselected colors and text styles. A kind whose key is
 * missing leaves its field null.
 */
package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Buttons of the settings screens: common values plus one details object per button kind. -1 means
 * "not set".
 */
public class ButtonStyle {
    /**
     * Defaults to 1.0 when the theme omits it, while stroke width and corner radius default to 0.
     */
    private float selectedAlpha = 1.0F;
    private int strokeWidth;
    private int cornerRadius;
    /**
     * -1 marks the percent radius as unset; if the JSON omits this key and gives cornerRadius 8,
     * the getters return -1 and 8.
     */
    private int cornerRadiusInPercent = -1;
    @SerializedName("PrimaryButton")
    public ButtonStyleDetails primaryButton;
    @SerializedName("SecondaryButton1")
    public ButtonStyleDetails secondaryButton1;
    @SerializedName("SecondaryButton2")
    public ButtonStyleDetails secondaryButton2;
    @SerializedName("CriticalButton")
    public ButtonStyleDetails criticalButton;
    /**
     * The selectable kind uses its own class, so it has none of the -1 defaults of
     * ButtonStyleDetails and its absent numbers read as 0.
     */
    @SerializedName("SelectableButton")
    public SelectableButtonStyleDetails selectableButton;

    public float getSelectedAlpha() {
        return selectedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    /**
     * A stroke color of -1 means no stroke, a negative background color means no fill, and -1 for
     * stroke width or corner radius falls back to the common ButtonStyle value.
     */
    public static class ButtonStyleDetails {
        private String labelTextStyle;
        /**
         * The -1 defaults survive only when the key is missing; Gson replaces them with any value
         * present, so a theme can also write -1 explicitly to leave a value unset.
         */
        private int strokeColor = -1;
        private int strokeWidth = -1;
        private int cornerRadius = -1;
        private int cornerRadiusInPercent = -1;
        /**
         * The common ButtonStyle has no background color, so each kind carries its own; the alpha
         * below defaults to 1.0 regardless.
         */
        private int backgroundColor = -1;
        private float backgroundAlpha = 1.0F;

        public String getLabelTextStyle() {
            return labelTextStyle;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public int getCornerRadius() {
            return cornerRadius;
        }

        public int getCornerRadiusInPercent() {
            return cornerRadiusInPercent;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public float getBackgroundAlpha() {
            return backgroundAlpha;
        }
    }

    /**
     * Segmented (selectable) buttons.
     */
    public static class SelectableButtonStyleDetails {
        /**
         * Only the unselected background and the stroke have alphas, both defaulting to 1.0; the
         * selected background color, stroke width and corner radius default to 0.
         */
        private int backgroundColor;
        private int unselectedBackgroundColor;
        private float unselectedBackgroundAlpha = 1.0F;
        private int strokeColor;
        private float strokeAlpha = 1.0F;
        private int strokeWidth;
        private int cornerRadius;
        /**
         * Separate normal and selected text styles let the label change with the selection state;
         * either is null if the theme omits it.
         */
        private String normalTextStyle;
        private String selectedTextStyle;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getUnselectedBackgroundColor() {
            return unselectedBackgroundColor;
        }

        public float getUnselectedBackgroundAlpha() {
            return unselectedBackgroundAlpha;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public float getStrokeAlpha() {
            return strokeAlpha;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public int getCornerRadius() {
            return cornerRadius;
        }

        public String getNormalTextStyle() {
            return normalTextStyle;
        }

        public String getSelectedTextStyle() {
            return selectedTextStyle;
        }
    }
}
