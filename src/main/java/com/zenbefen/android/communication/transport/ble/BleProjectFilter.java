/*
 * Runs the shared action poller for BLE projects only, and polls a project only while the
 * transport has a login result and the project is active.
 */
package com.zenbefen.android.communication.transport.ble;

import com.zenbefen.android.communication.transport.ActionPoller;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.ConnectionType;

class BleProjectFilter extends ActionPoller {

    private final ConnectionType[] supportedConnectionTypes = {
            ConnectionType.BLE
    };

    private BaseBleTransport bleTransport;

    BleProjectFilter(BaseBleTransport transport) {
        super(transport);
        this.bleTransport = transport;
    }

    @Override
    public ConnectionType[] getConnectionTypes() {
        return supportedConnectionTypes;
    }

    @Override
    protected boolean shouldPoll(Project project) {
        return bleTransport.loggedIn && project.isActive();
    }

    @Override
    protected void onStopped() {
    }
}
