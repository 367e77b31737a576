/*
 * Notifies that a device in a project went offline, carrying the project and device ids.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class DeviceOfflineResponse extends ServerResponse {

    private final int projectId;
    private final int deviceId;

    public DeviceOfflineResponse(int messageId, short status, int projectId, int deviceId) {
        super(messageId, status, Action.DEVICE_OFFLINE);

        this.projectId = projectId;
        this.deviceId = deviceId;
    }

    /**
     * Overrides the base getter with the id passed in, instead of any value set through
     * setProjectId.
     */
    @Override
    public int getProjectId() {
        return projectId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
