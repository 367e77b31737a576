/*
 * Handles a project request whose reply is followed by an energy refresh. handleMessage passes the
 * reply body through with the project id. buildResponse, for code-only replies, builds the
 * response through Action.getServerResponse, runs ProjectSyncHandler's prepareProject on the
 * cached project and queues a GetEnergyAction.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;

class GetEnergyProjectHandler extends ProjectSyncHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        // The status is fixed to OK and the body is copied unparsed.
        ServerResponse response = new ServerResponse(message.getMessageId(), ServerResponse.OK);

        response.setBody(message.getBody());
        if (handledAction instanceof ProjectServerAction) {
            response.setProjectId(((ProjectServerAction) handledAction).getProjectId());
        }

        return response;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction triggerAction, CommunicationService context) {
        // The trigger action decides the response type, built from the message id and the reply
        // code.
        ServerResponse out = Action.getServerResponse(triggerAction, response.getMessageId(), response.getResponseCode());
        if (triggerAction instanceof ProjectServerAction) {
            int projectId = ((ProjectServerAction) triggerAction).getProjectId();
            out.setProjectId(projectId);

            Project project = context.application.getProject(projectId);
            if (project != null) {
                // Skipped when the project is not cached; the response still carries the project
                // id.
                prepareProject(context, project);
            }
        }

        // Sent whether or not a project was found, before the response is returned.
        context.sendAction(new GetEnergyAction());

        return out;
    }

}
