/*
 * Pairs the device list of a reply with the message id and status kept by ServerResponse, tagged
 * as GET_DEVICES.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.List;

/**
 * The project's devices.
 */
public final class GetDevicesResponse extends ServerResponse {

    private List<Device> devices;

    public GetDevicesResponse(int messageId, short status, List<Device> devices) {
        super(messageId, status, Action.GET_DEVICES);
        this.devices = devices;
    }

    public List<Device> getDevices() {
        // Returns the stored list itself, not a copy, so changes by a caller show up in this
        // response.
        return devices;
    }
}
