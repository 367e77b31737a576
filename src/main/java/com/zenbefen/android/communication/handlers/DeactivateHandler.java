/*
 * Marks a project inactive from two directions: handleMessage takes a server message whose body is
 * the project id and answers with a deactivated response, while handleAction, run for a
 * DeactivateAction, also notifies the activation listener and may release the wake lock. Both read
 * the project from the application's project list.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.DeactivateAction;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.util.NumberParser;

final class DeactivateHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase serverMessage, ServerAction serverAction, CommunicationService service) {
        String body = serverMessage.getBody();
        // Unlike handleAction, this does not notify the activation listener; an unknown project id
        // answers code 11.
        int projectId = NumberParser.parseInt(body);
        Project project = service.application.getProject(projectId);
        if (project != null) {
            project.setActive(false);
            return new ProjectDectivatedResponse(projectId);
        } else {
            return new ServerResponse(serverMessage.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        }
    }

    @Override
    public boolean handleAction(ServerAction serverAction, CommunicationService service) {
        DeactivateAction action = (DeactivateAction) serverAction;

        Project project = service.application.getProject(action.getProjectId());
        // An unknown project id skips the flag and the listener, but the wake-lock check below
        // still runs.
        if (project != null) {
            project.setActive(false);
            service.projectActivationListener.onProjectDeactivated(project);
        }
        // The wake lock is released only once no project is active, balancing the acquire on
        // activation.
        if (!service.application.hasActiveProject()) {
            service.releaseWakeLock();
        }
        // Always returns true, whether or not the project was found.
        return true;
    }

}
