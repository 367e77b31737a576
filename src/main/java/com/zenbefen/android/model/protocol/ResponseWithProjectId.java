package com.zenbefen.android.model.protocol;

/**
 * A status reply followed by the project id it concerns (status 18, device went offline).
 */
public class ResponseWithProjectId extends Response {

    private final int projectId;

    public ResponseWithProjectId(int messageId, short responseCode, int projectId) {
        super(messageId, responseCode);
        this.projectId = projectId;
    }

    public int getProjectId() {
        return projectId;
    }
}
