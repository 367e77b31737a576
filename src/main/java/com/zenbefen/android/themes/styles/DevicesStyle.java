/*
 * Holds theme JSON values for devices: three text style strings and an icon color. Gson fills them
 * by field name, except the description style, which comes from the key "descTextStyle".
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class DevicesStyle {
    private String createTextStyle;
    @SerializedName("descTextStyle")
    private String descriptionTextStyle;
    private int iconColor;
    private String nameTextStyle;

    public String getNameTextStyle() {
        return nameTextStyle;
    }

    public String getDescriptionTextStyle() {
        return descriptionTextStyle;
    }

    public String getCreateTextStyle() {
        return createTextStyle;
    }

    public int getIconColor() {
        return iconColor;
    }
}
