/*
 * Lists Bluetooth devices on a text wheel, keeping a devices list parallel to the inherited label
 * list so that row i names devices.get(i). addDevice either relabels a known device in place or
 * appends both the device and its label. getSelectedDevice maps the inherited selection index back
 * to a device.
 */
package com.zenbefen.android.widget.wheel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenbefen.android.util.DeviceFormatter;

import java.util.ArrayList;

public final class BluetoothDeviceAdapter extends TextWheelAdapter {

    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public BluetoothDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        // Emptied before super.clear() so both lists are already empty when notifyDataChangedEvent() runs.
        this.devices.clear();
        super.clear();
    }

    public void addDevice(BluetoothDevice bleDevice, String name) {
        // indexOf relies on BluetoothDevice.equals, which compares hardware addresses, so a device
        // found again updates its existing row instead of adding a duplicate.
        int position = devices.indexOf(bleDevice);
        if (position >= 0) {
            setItem(position, DeviceFormatter.formatDeviceName(bleDevice, name));
        } else {
            devices.add(bleDevice);
            addItems(DeviceFormatter.formatDeviceName(bleDevice, name));
            // The first device added becomes selected, so a selection exists as soon as the list
            // is non-empty.
            if (devices.size() == 1) {
                setSelectedIndex(0);
            }
        }
    }

    public BluetoothDevice getSelectedDevice() {
        int position = getSelectedIndex();
        // Returns null while the selection is -1 or out of range, for example before any device
        // has been added.
        if (position >= 0 && position < devices.size()) {
            return devices.get(position);
        }
        return null;
    }
}
