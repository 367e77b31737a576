package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to getting or refreshing a project's share token; the token is the body.
 */
public final class ShareTokenResponse extends ServerResponse {

    public ShareTokenResponse(int projectId, int messageId, short status) {
        super(messageId, status, Action.GET_SHARE_TOKEN);
        setProjectId(projectId);
    }

    public String getToken() {
        return getBody();
    }
}
