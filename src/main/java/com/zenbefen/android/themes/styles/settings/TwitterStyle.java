/*
 * Holds the twitter editor styles: the connect button reuses the settings ButtonStyleDetails with
 * its -1 defaults, and two strings hold the text styles.
 */
package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Twitter editor: its connect button and the texts shown once connected.
 */
public class TwitterStyle {
    /**
     * Although this field is private, Gson still fills it from the "Button" key through
     * reflection.
     */
    @SerializedName("Button")
    private ButtonStyle.ButtonStyleDetails buttonStyle;
    private String connectedTextStyle;
    private String userNameTextStyle;

    public ButtonStyle.ButtonStyleDetails getButtonStyle() {
        return buttonStyle;
    }

    public String getConnectedTextStyle() {
        return connectedTextStyle;
    }

    public String getUserNameTextStyle() {
        return userNameTextStyle;
    }
}
