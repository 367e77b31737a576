/*
 * Polls actions only for Bluetooth connections, and only while the reader has connected and the
 * given project is active. Stopping needs no cleanup here.
 */
package com.zenbefen.android.communication.transport.impl.bluetooth;

import com.zenbefen.android.communication.transport.ActionPoller;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.ConnectionType;

class BluetoothActiveChecker extends ActionPoller {

    private final BluetoothSerialTransport transport;
    private final ConnectionType[] allowedTypes = {ConnectionType.BLUETOOTH};

    BluetoothActiveChecker(BluetoothSerialTransport transport) {
        super(transport);
        this.transport = transport;
    }

    @Override
    protected boolean shouldPoll(Project project) {
        // The reader sets active after its socket connects, so no polling happens before that.
        if (!transport.active) {
            return false;
        }

        return project.isActive();
    }

    @Override
    protected ConnectionType[] getConnectionTypes() {
        return allowedTypes;
    }

    @Override
    protected void onStopped() {
    }
}
