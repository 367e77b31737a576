/*
 * Carries only the message id and status.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to login (2) or shared-token login (32).
 */
public final class LoginResponse extends ServerResponse {

    public LoginResponse(int messageId, short status) {
        // Both login forms get Action.LOGIN, so the action alone does not tell them apart.
        super(messageId, status, Action.LOGIN);
    }
}
