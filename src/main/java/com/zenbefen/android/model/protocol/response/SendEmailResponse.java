/*
 * Holds the reply to an email request, noting whether it answered a device-token request.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class SendEmailResponse extends ServerResponse {

    private boolean isDeviceTokenAction = false;

    public SendEmailResponse(int messageId, short status) {
        super(messageId, status, Action.EMAIL);
    }

    public SendEmailResponse(int messageId, short status, boolean isDeviceTokenAction) {
        // Unlike the other constructor, this one passes no Action.EMAIL type to the base
        // constructor.
        super(messageId, status);
        this.isDeviceTokenAction = isDeviceTokenAction;
    }

    public boolean isDeviceTokenAction() {
        return isDeviceTokenAction;
    }
}
