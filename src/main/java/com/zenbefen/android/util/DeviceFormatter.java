package com.zenbefen.android.util;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 * Labels a Bluetooth device for lists and status lines: "name (address)", or the address alone
 * when it has no name.
 */
public final class DeviceFormatter {

    private DeviceFormatter() {
    }

    public static String format(BluetoothDevice device) {
        return formatDeviceName(device, device.getName());
    }

    public static String formatDeviceName(BluetoothDevice device) {
        return formatDeviceName(device, device.getName());
    }

    /**
     * @param name the name to show, for example the one a scan reported; may be null
     */
    public static String formatDeviceName(BluetoothDevice device, String name) {
        if (TextUtils.isEmpty(name)) {
            return device.getAddress();
        }
        return name + " (" + device.getAddress() + ")";
    }
}
