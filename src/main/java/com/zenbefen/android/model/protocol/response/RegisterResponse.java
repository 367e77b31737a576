/*
 * Carries only a message id and status, tagged as REGISTER; the outcome is read from the status.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to register.
 */
public final class RegisterResponse extends ServerResponse {

    public RegisterResponse(int messageId, short status) {
        super(messageId, status, Action.REGISTER);
    }
}
