package com.zenbefen.android.communication.transport.bluetooth.response;

import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * The outcome of connecting a BLE board, reported by the BLE transport rather than by the server
 * (message id -200).
 */
public class BleTransportResponse extends ServerResponse {

    public BleTransportResponse(short code) {
        super(ServerResponse.ACTION_BLUETOOTH, code);
    }
}
