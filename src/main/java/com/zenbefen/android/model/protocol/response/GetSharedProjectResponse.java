/*
 * Holds the reply to a request for a shared project, keeping the sharing token the request used,
 * and the project itself when it succeeds.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class GetSharedProjectResponse extends ServerResponse {

    private final String token;
    private Project project;

    /**
     * Failure path: project stays null, so callers should check the status before using
     * getProject.
     */
    public GetSharedProjectResponse(int messageId, short status, String token) {
        super(messageId, status, Action.GET_SHARED_PROJECT);
        this.token = token;
    }

    /**
     * Success path: the status is always ServerResponse.OK.
     */
    public GetSharedProjectResponse(int messageId, Project project, String token) {
        super(messageId, ServerResponse.OK, Action.GET_SHARED_PROJECT);
        this.project = project;
        this.token = token;
    }


    public String getToken() {
        return token;
    }

    public Project getProject() {
        return project;
    }
}
