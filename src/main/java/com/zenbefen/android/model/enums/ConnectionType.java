/*
 * Lists the connection kinds, each tied to the string resource id of its title, plus a fixed array
 * of board names grouped as Wi-Fi boards.
 */
package com.zenbefen.android.model.enums;

import cc.zenbefen.export.AppResources;

public enum ConnectionType {

    ETHERNET(AppResources.StringResources.connection_ethernet),
    WI_FI(AppResources.StringResources.connection_wifi),
    USB(AppResources.StringResources.connection_usb),
    GSM(AppResources.StringResources.connection_gsm),
    BLUETOOTH(AppResources.StringResources.connection_bluetooth),
    BLE(AppResources.StringResources.connection_ble);

    /**
     * A public static array whose elements stay writable; nothing in this enum checks a board name
     * against it.
     */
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
