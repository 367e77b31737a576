package com.zenbefen.android.communication.transport.ble;

/**
 * Write loop for a LightBlue Bean: the Bean takes serial messages of up to 64 bytes, sent at
 * least 50 ms apart.
 */
class BeanWriteLoop extends BleWriteLoop {

    BeanWriteLoop(BaseBleTransport transport) {
        super(transport, 50, 64);
    }
}
