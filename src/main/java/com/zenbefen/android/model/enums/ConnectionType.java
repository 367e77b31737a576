package com.zenbefen.android.model.enums;

import com.zenbefen.android.AppResources;

/**
 * Each constant carries the string resource id of its display title.
 */
public enum ConnectionType {

    ETHERNET(AppResources.StringRes.connection_ethernet),
    WI_FI(AppResources.StringRes.connection_wifi),
    USB(AppResources.StringRes.connection_usb),
    GSM(AppResources.StringRes.connection_gsm),
    BLUETOOTH(AppResources.StringRes.connection_bluetooth),
    BLE(AppResources.StringRes.connection_ble);

    final public static String[] WI_FI_BOARDS = new String[]{
            "ESP8266", "ESP32 Dev Board",
            "NodeMCU", "SparkFun Zenbefen Board", "SparkFun ESP8266 Thing", "Particle Photon",
    };
    final int titleResId;

    ConnectionType(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
