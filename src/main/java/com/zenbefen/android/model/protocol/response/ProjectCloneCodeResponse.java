package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to asking for a project's clone code; the code is the body.
 */
public final class ProjectCloneCodeResponse extends ServerResponse {

    public ProjectCloneCodeResponse(int messageId, short status) {
        super(messageId, status, Action.GET_PROJECT_CLONE_CODE);
    }
}
