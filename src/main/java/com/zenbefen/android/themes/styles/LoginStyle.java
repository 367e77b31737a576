/*
 * Public fields filled by Gson from theme JSON: colors and text style strings, plus two button
 * detail objects read from the keys "ActionButton" and "ResetOkButton"; absent keys leave fields
 * null or 0.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class LoginStyle {
    @SerializedName("ActionButton")
    public ButtonStyle.ButtonStyleDetails actionButton;
    public int backgroundColor;
    public String companyNameTextStyle;
    public String forgotPasswordLinkTextStyle;
    public String loginErrorTextStyle;
    public String projectNameTextStyle;
    public String resetMessageTextStyle;
    @SerializedName("ResetOkButton")
    public ButtonStyle.ButtonStyleDetails resetOkButton;
    public String resetTitleTextStyle;
}
