package com.zenbefen.android.communication;

import com.zenbefen.android.model.Project;

import java.util.Iterator;
import java.util.List;

/**
 * Follows a project's life in the service: starts its location work and push registration when
 * it is activated, stops them when it is deactivated or deleted, and drops a deleted project from
 * the application.
 */
public class ActionDispatcher {

    private final CommunicationService service;

    public ActionDispatcher(CommunicationService service) {
        this.service = service;
    }

    public void onProjectActivated(Project project) {
        service.connectionManager.addProject(project);
        service.registerPushToken(project);
    }

    public void onProjectDeactivated(Project project) {
        service.connectionManager.removeProject(project);
    }

    /**
     * Called before the delete is sent, while the project is still known.
     */
    public void onProjectDeleting(Project project) {
        service.connectionManager.removeProject(project);
    }

    /**
     * Called once the server confirmed the delete.
     */
    public void onProjectDeleted(int projectId) {
        List<Project> projects = service.application.getSortedProjects();
        Iterator<Project> iterator = projects.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == projectId) {
                iterator.remove();
            }
        }
        service.application.setProjects(projects);
    }

    /**
     * Whether a project in a loaded profile is to be deleted on the server. The code gives no rule
     * for that, so every project is kept.
     */
    public boolean shouldDelete(Project project) {
        return false;
    }
}
