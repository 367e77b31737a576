/*
 * Maps the commissioning section of a theme JSON through Gson, exposing one nested style whose
 * only value is a background colour.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

/**
 * Device commissioning screens; "QrProvisioning" holds the QR scan screen.
 */
public class CommissioningStyle {
    @SerializedName("QrProvisioning")
    private QrProvisioningStyle qrProvisioningStyle;

    /**
     * Returns null when the JSON has no QrProvisioning object, so callers must check it.
     */
    public QrProvisioningStyle getQrProvisioningStyle() {
        return qrProvisioningStyle;
    }

    public static class QrProvisioningStyle {
        private int backgroundColor;

        public int getBackgroundColor() {
            return backgroundColor;
        }
    }
}
