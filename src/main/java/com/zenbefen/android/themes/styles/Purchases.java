package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

/**
 * Purchase and energy screens; "LowEnergyAlert" is the alert shown when energy runs low.
 */
public class Purchases {
    @SerializedName("LowEnergyAlert")
    public LowEnergyAlertStyle lowEnergyAlert;

    public static class LowEnergyAlertStyle {
        public String messageTextStyle;
    }
}
