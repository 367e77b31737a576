/*
 * Handles project activation in both directions: an incoming message whose body is a project id is
 * answered with an activation response, and an outgoing activate action marks the project active
 * and then requests its devices. Both paths look the project up by id through service.application.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.util.NumberParser;

final class ActivateHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase serverMessage, ServerAction serverAction, CommunicationService service) {
        String body = serverMessage.getBody();
        // The whole body is parsed as the project id; no other part of the message is read.
        int projectId = NumberParser.parseInt(body);
        Project project = service.application.getProject(projectId);
        if (project != null) {
            // An inactive project gets a profile load for its id before the reply is returned,
            // while an already active one is only acknowledged.
            if (!project.isActive()) {
                service.sendAction(new LoadProfileAction(projectId));
            }
            return new ProjectActivatedResponse(projectId);
        } else {
            return new ServerResponse(serverMessage.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        }
    }

    @Override
    public boolean handleAction(ServerAction serverAction, CommunicationService service) {
        ActivateAction action = (ActivateAction) serverAction;
        int projectId = action.getProjectId();
        Project project = service.application.getProject(projectId);
        if (project != null) {
            project.setActive(true);
            service.projectActivationListener.onProjectActivated(project);
        }
        // Devices are requested and the wake lock is taken even when the project id matches no
        // local project.
        service.sendAction(new GetDevicesAction(projectId));
        service.acquireWakeLock();
        return true;
    }
}
