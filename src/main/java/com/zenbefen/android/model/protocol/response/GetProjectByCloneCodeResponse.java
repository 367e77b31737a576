/*
 * Holds the project a clone-code lookup returned, tagged as GET_PROJECT_BY_CLONE_CODE. Of its two
 * constructors, one takes only a status and one also takes a project.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * The project a clone code stands for; null when none came back.
 */
public final class GetProjectByCloneCodeResponse extends ServerResponse {

    private Project project;

    public GetProjectByCloneCodeResponse(int messageId, short status) {
        // The status-only form leaves project null, so callers of getProject must check for null.
        super(messageId, status, Action.GET_PROJECT_BY_CLONE_CODE);
    }

    public GetProjectByCloneCodeResponse(int messageId, short status, Project project) {
        super(messageId, status, Action.GET_PROJECT_BY_CLONE_CODE);
        this.project = project;
    }

    public Project getProject() {
        // Returns the stored project itself, not a copy.
        return project;
    }
}
