/*
 * Read-only holder for theme JSON values used by projects: a background color, several text style
 * strings, a raw palette array and three nested styles. Gson fills the private fields. The sharing
 * guide, sharing link and token alert objects come from the capitalized keys set by
 * @SerializedName, and every getter returns the parsed value unchanged.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ProjectGuideStyle;
import com.google.gson.annotations.SerializedName;

public class ProjectSettings {
    private int backgroundColor;
    private String bleHintLabelTextStyle;
    private String energyCostTextStyle;
    private String energyRecycleTextStyle;
    private String guideTextStyle;
    private int[] palette;
    @SerializedName("SharingGuide")
    private ProjectGuideStyle sharingGuide;
    @SerializedName("SharingLink")
    private ProjectGuideStyle sharingLink;
    @SerializedName("TokenSentAlert")
    private TokenSentAlertStyle tokenSentAlertStyle;
    private String tokenTextStyle;

    /**
     * Returns the array itself, so changes made by a caller are seen by every later reader.
     */
    public int[] getPalette() {
        return palette;
    }

    public TokenSentAlertStyle getTokenSentAlertStyle() {
        return tokenSentAlertStyle;
    }

    public String getEnergyCostTextStyle() {
        return energyCostTextStyle;
    }

    public String getEnergyRecycleTextStyle() {
        return energyRecycleTextStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getGuideTextStyle() {
        return guideTextStyle;
    }

    public String getTokenTextStyle() {
        return tokenTextStyle;
    }

    public ProjectGuideStyle getSharingLink() {
        return sharingLink;
    }

    public ProjectGuideStyle getSharingGuide() {
        return sharingGuide;
    }

    public String getBleHintLabelTextStyle() {
        return bleHintLabelTextStyle;
    }

    /**
     * Nested style read from the "TokenSentAlert" key; like the outer class it offers only
     * getters.
     */
    public static class TokenSentAlertStyle {
        private int backgroundColor;
        private String infoTextStyle;
        private String messageTextStyle;

        public String getMessageTextStyle() {
            return messageTextStyle;
        }

        public String getInfoTextStyle() {
            return infoTextStyle;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }
    }
}
