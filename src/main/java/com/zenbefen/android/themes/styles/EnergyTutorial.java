/*
 * Public fields filled by Gson from theme JSON; the OK button details come from the capitalized
 * key "OkButton", and all other keys match the field names.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class EnergyTutorial {
    public int backgroundColor;
    public String descriptionTextStyle;
    public int imageBackgroundColor;
    @SerializedName("OkButton")
    public ButtonStyle.ButtonStyleDetails okButton;
    public int textBackgroundColor;
    public String titleTextStyle;
}
