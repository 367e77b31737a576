/*
 * Notifies that a device in a project connected, using the DEVICE_CONNECTED action with the
 * project and device ids.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class DeviceOnlineResponse extends ServerResponse {

    private final int projectId;
    private final int deviceId;

    public DeviceOnlineResponse(int messageId, short status, int projectId, int deviceId) {
        super(messageId, status, Action.DEVICE_CONNECTED);
        this.projectId = projectId;
        this.deviceId = deviceId;
    }

    /**
     * Returns the constructor's projectId and ignores the base class's stored value.
     */
    @Override
    public int getProjectId() {
        return projectId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
