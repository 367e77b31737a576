/*
 * Final holder for provisioning theme JSON values: many text style strings, colors for icons,
 * steps, check boxes, success and errors, and a nested style for the WiFi scan list read from the
 * key "WiFiScan". Gson fills the private fields by name and the getters return them unchanged;
 * there are no setters, so values stay as parsed.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public final class ProvisioningStyle {
    private String addDeviceButtonTextStyle;
    /**
     * Color values are ints exactly as read from the theme JSON, and the text style strings are
     * returned as read, with no lookup done here.
     */
    private int addDeviceIconColor;
    private int backgroundColor;
    private String cancelButtonTextStyle;
    private String changeButtonTextStyle;
    private int checkBoxColor;
    private String checkBoxTextStyle;
    private int errorColor;
    private String errorTextStyle;
    private String helpButtonTextStyle;
    private int iconColor;
    private String messageTextStyle;
    private String startMessageTextStyle;
    private String startTitleTextStyle;
    private int stepColor;
    private String stepTextStyle;
    private int successColor;
    private String titleTextStyle;
    @SerializedName("WiFiScan")
    private WiFiScanScreenStyle wifiScanScreenStyle;

    public String getStartTitleTextStyle() {
        return startTitleTextStyle;
    }

    public String getStartMessageTextStyle() {
        return startMessageTextStyle;
    }

    public int getSuccessColor() {
        return successColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public String getChangeButtonTextStyle() {
        return changeButtonTextStyle;
    }

    public String getCancelButtonTextStyle() {
        return cancelButtonTextStyle;
    }

    public String getHelpButtonTextStyle() {
        return helpButtonTextStyle;
    }

    public String getCheckBoxTextStyle() {
        return checkBoxTextStyle;
    }

    public int getCheckBoxColor() {
        return checkBoxColor;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public String getStepTextStyle() {
        return stepTextStyle;
    }

    public int getStepColor() {
        return stepColor;
    }

    public String getAddDeviceButtonTextStyle() {
        return addDeviceButtonTextStyle;
    }

    public int getAddDeviceIconColor() {
        return addDeviceIconColor;
    }

    public WiFiScanScreenStyle getWifiScanScreenStyle() {
        return wifiScanScreenStyle;
    }

    /**
     * Nested holder for the scan list: background and separator colors, a device icon color, text
     * style strings and three alpha values returned as parsed.
     */
    public static final class WiFiScanScreenStyle {
        private int backgroundColor;
        private int deviceIconColor;
        private String deviceNameTextStyle;
        private String emptyTextStyle;
        private String headerTextStyle;
        /**
         * When the JSON lacks these keys, both alphas stay at the Java default of 0.0, unlike
         * deviceIconAlpha.
         */
        private float notSupportDeviceAlpha;
        private float separatorAlpha;
        private int separatorColor;
        /**
         * Starts at 0.25 and keeps it when the JSON omits the key, since the implicit no-argument
         * constructor that Gson uses runs this initializer.
         */
        private float deviceIconAlpha = 0.25F;

        public float getNotSupportDeviceAlpha() {
            return notSupportDeviceAlpha;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getSeparatorColor() {
            return separatorColor;
        }

        public float getSeparatorAlpha() {
            return separatorAlpha;
        }

        public String getHeaderTextStyle() {
            return headerTextStyle;
        }

        public String getDeviceNameTextStyle() {
            return deviceNameTextStyle;
        }

        public int getDeviceIconColor() {
            return deviceIconColor;
        }

        public float getDeviceIconAlpha() {
            return deviceIconAlpha;
        }

        public String getEmptyTextStyle() {
            return emptyTextStyle;
        }
    }
}
