/*
 * Holds the project a share-token lookup returned, tagged as GET_PROJECT_BY_TOKEN. Of its two
 * constructors, one takes only a status and one also takes a project.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * The project a share token stands for; null when none came back.
 */
public final class GetProjectByTokenResponse extends ServerResponse {

    private Project project;

    public GetProjectByTokenResponse(int messageId, short status) {
        // The status-only form leaves project null, so callers of getProject must check for null.
        super(messageId, status, Action.GET_PROJECT_BY_TOKEN);
    }

    public GetProjectByTokenResponse(int messageId, short status, Project project) {
        super(messageId, status, Action.GET_PROJECT_BY_TOKEN);
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
