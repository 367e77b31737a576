package com.zenbefen.android.communication.transport.bluetooth.ble.listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Hears a BLE transport's link. Called on the Bluetooth callback thread.
 */
public interface BleTransportListener {

    /**
     * Connecting to the board started.
     */
    int STATE_CONNECTING = 3;
    /**
     * The link broke after it was up.
     */
    int STATE_CONNECTION_LOST = 4;
    /**
     * The board could not be connected.
     */
    int STATE_CONNECT_FAILED = 7;

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    /**
     * @param state one of the STATE_ values
     */
    void onConnectionEvent(int state);
}
