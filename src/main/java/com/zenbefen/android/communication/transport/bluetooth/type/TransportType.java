package com.zenbefen.android.communication.transport.bluetooth.type;

/**
 * The kind of BLE board to look for and talk to: a plain BLE serial board, or a LightBlue Bean
 * (binary serial through the Bean's own service).
 */
public enum TransportType {
    BLE_RAW,
    BLE_LIGHTBLUEBIN
}
