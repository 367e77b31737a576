package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to updating a device, with the device as the server stored it.
 */
public final class UpdateDeviceResponse extends ServerResponse {

    private Device device;

    public UpdateDeviceResponse(int messageId, short status, Device device) {
        super(messageId, status, Action.UPDATE_DEVICE);
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
