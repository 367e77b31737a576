package com.zenbefen.android.communication.transport.ble;

import com.zenbefen.android.communication.transport.ActionPoller;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.ConnectionType;

class BleProjectFilter extends ActionPoller {

    private final ConnectionType[] supportedConnectionTypes = {
            ConnectionType.BLE
    };

    private BaseBleTransport transport2;

    BleProjectFilter(BaseBleTransport transport) {
        super(transport);
        this.transport2 = transport;
    }

    @Override
    public ConnectionType[] getConnectionTypes() {
        return supportedConnectionTypes;
    }

    @Override
    protected boolean shouldPoll(Project project) {
        return transport2.loggedIn && project.isActive();
    }

    @Override
    protected void onStopped() {
    }
}
