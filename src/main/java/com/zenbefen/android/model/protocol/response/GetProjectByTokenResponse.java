package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * The project a share token stands for; null when none came back.
 */
public final class GetProjectByTokenResponse extends ServerResponse {

    private Project project;

    public GetProjectByTokenResponse(int messageId, short status) {
        super(messageId, status, (byte) 58);
    }

    public GetProjectByTokenResponse(int messageId, short status, Project project) {
        super(messageId, status, (byte) 58);
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
