package com.zenbefen.android.util;

import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Reads whether this phone is itself a Wi-Fi hotspot. The platform keeps that call hidden, so it
 * is reached by reflection; where it cannot be reached the hotspot counts as off.
 */
public final class WifiApManager {

    private WifiManager wifiManager;

    public WifiApManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public boolean isWifiApEnabled() {
        if (wifiManager == null) {
            return false;
        }
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops the manager; isWifiApEnabled answers false afterwards.
     */
    public void release() {
        wifiManager = null;
    }
}
