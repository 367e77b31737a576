package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Tells the screens that a project was deactivated. It answers no message of its own, so the message id
 * is -1 and the status 200.
 */
public final class ProjectDectivatedResponse extends ServerResponse {

    public ProjectDectivatedResponse(int projectId) {
        super(-1, ServerResponse.OK, Action.DEACTIVATE_PROJECT);
        setProjectId(projectId);
    }
}
