/*
 * Carries a provisioning token reply; the token string is the message body, and a device id is
 * included when the server supplies one.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class GetProvisionTokenResponse extends ServerResponse {

    /**
     * Stays -1 when the two-argument constructor is used.
     */
    private int deviceId = -1;

    public GetProvisionTokenResponse(int messageId, short status, int deviceId) {
        this(messageId, status);
        this.deviceId = deviceId;
    }

    public GetProvisionTokenResponse(int messageId, short status) {
        super(messageId, status, Action.GET_PROVISION_TOKEN);
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * No separate field: the token is whatever getBody returns.
     */
    public String getToken() {
        return getBody();
    }
}
