package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Tells the screens that a project was activated. It answers no message of its own, so the message id
 * is -1 and the status 200.
 */
public final class ProjectActivatedResponse extends ServerResponse {

    public ProjectActivatedResponse(int projectId) {
        super(-1, ServerResponse.OK, Action.ACTIVATE_PROJECT);
        setProjectId(projectId);
    }
}
