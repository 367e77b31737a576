package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to getting (5) or refreshing (9) a device token; the token is the body.
 */
public final class TokenResponse extends ServerResponse {

    public TokenResponse(int messageId, short status) {
        super(messageId, status, Action.GET_TOKEN);
    }

    public TokenResponse(int messageId, short status, byte actionId) {
        super(messageId, status, actionId);
    }

    public String getToken() {
        return getBody();
    }
}
