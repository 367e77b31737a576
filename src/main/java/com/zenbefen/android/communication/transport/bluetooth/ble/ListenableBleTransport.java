package com.zenbefen.android.communication.transport.bluetooth.ble;

import com.zenbefen.android.communication.transport.bluetooth.ble.listener.BleTransportListener;

/**
 * A BLE transport that reports its link to listeners.
 */
public interface ListenableBleTransport {

    void addListener(BleTransportListener listener);

    void removeListener(BleTransportListener listener);
}
