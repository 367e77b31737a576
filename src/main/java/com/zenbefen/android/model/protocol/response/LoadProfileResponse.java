package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to loading the profile (24). The status-only form has no projects and gives an empty
 * list.
 */
public final class LoadProfileResponse extends ServerResponse {

    private final List<Project> projects;

    public LoadProfileResponse(int messageId, short status) {
        this(messageId, status, new ArrayList<Project>());
    }

    public LoadProfileResponse(int messageId, short status, List<Project> projects) {
        super(messageId, status, Action.LOAD_GZIPPED_PROFILE);
        this.projects = projects;
    }

    public List<Project> getProjects() {
        return projects;
    }
}
