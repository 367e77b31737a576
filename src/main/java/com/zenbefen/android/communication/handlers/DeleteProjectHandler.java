/*
 * Reports a project deletion to the action dispatcher at two points. handleAction passes the
 * still-loaded Project to onProjectDeleting. buildResponse passes only the project id to
 * onProjectDeleted when the reply arrives. Both points act only for a DeleteProjectAction, and
 * neither changes the reply itself.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.DeleteProjectAction;

final class DeleteProjectHandler extends ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction triggerAction, CommunicationService context) {
        if (triggerAction instanceof DeleteProjectAction) {
            DeleteProjectAction deleteProjectAction = (DeleteProjectAction) triggerAction;
            // Only a 200 reply confirms the deletion. Other codes leave the dispatcher unnotified.
            if (response.getResponseCode() == 200) {
                context.actionDispatcher.onProjectDeleted(deleteProjectAction.getProjectId());
            }
        }

        // The reply comes from the inherited buildResponse, whatever the action type or response
        // code.
        return super.buildResponse(response, triggerAction, context);
    }

    @Override
    public boolean handleAction(ServerAction action, CommunicationService context) {
        // onProjectDeleting receives the Project itself, so it runs only while the project can
        // still be found locally.
        if (action instanceof DeleteProjectAction) {
            int projectId = ((DeleteProjectAction) action).getProjectId();

            Project project = context.application.getProject(projectId);
            if (project != null) {
                context.actionDispatcher.onProjectDeleting(project);
            }
        }

        // Returns true even when the action is not a DeleteProjectAction or the project is not
        // loaded.
        return true;
    }
}
