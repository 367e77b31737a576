package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to creating a device; the device is null for a bare status reply.
 */
public final class CreateDeviceResponse extends ServerResponse {

    private Device device;

    public CreateDeviceResponse(int messageId, short status, Device device) {
        super(messageId, status, Action.CREATE_DEVICE);
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
