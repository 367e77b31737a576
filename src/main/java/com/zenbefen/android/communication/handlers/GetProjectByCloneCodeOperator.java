/*
 * Turns a binary reply that carries a project as UTF-8 JSON into a stored, inactive project.
 * handleMessage parses the project, adds it to the application, registers its push token and then
 * requests its devices. buildResponse carries only the message id and the response code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.response.GetProjectByCloneCodeResponse;
import com.zenbefen.android.util.GsonFactory;

import java.io.IOException;

final class GetProjectByCloneCodeOperator extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase response, ServerAction action, CommunicationService communicationService) {
        // Only binary messages carry the project; any other message falls through to an OK
        // response with no project.
        if (response instanceof BinaryMessageBase) {
            String projectJson = null;
            try {
                projectJson = new String(((BinaryMessageBase) response).data, "utf-8");
            } catch (IOException e) {
                // will not happen
            }

            // The JSON is null only when decoding threw, and that case also ends in the empty OK
            // response.
            if (projectJson != null) {
                ZenbefenApplication zenbefenApp = communicationService.application;

                Project project = GsonFactory.getGson().fromJson(projectJson, Project.class);
                // The project is marked inactive before it is stored and before any follow-up
                // request goes out.
                project.setActive(false);

                zenbefenApp.addProject(project);

                communicationService.registerPushToken(project);

                // Sent only after the project is stored and its push token registered.
                communicationService.sendAction(new GetDevicesAction(project.getId()));

                return new GetProjectByCloneCodeResponse(response.getMessageId(), ServerResponse.OK, project);
            }
        }

        return new GetProjectByCloneCodeResponse(response.getMessageId(), ServerResponse.OK);
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // Used for replies that have only a response code, so no project is attached.
        return new GetProjectByCloneCodeResponse(response.getMessageId(), response.getResponseCode());
    }
}
