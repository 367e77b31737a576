package com.zenbefen.android.communication.transport.bluetooth.response;

/**
 * The board's answer to the BLE login: 200 when it accepted the device token, with the address of
 * the board it came from.
 */
public class ClientResponse extends BleTransportResponse {

    private final String address;

    public ClientResponse(short code, String address) {
        super(code);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
