/*
 * Wraps a clone-code reply. The body is passed through as the response body, and the project id is
 * attached when the request was a project action. buildResponse handles replies that carry only a
 * response code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.ProjectCloneCodeResponse;

final class ProjectCloneCodeOperator extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase response, ServerAction action, CommunicationService communicationService) {
        ProjectCloneCodeResponse projectCloneCodeResponse = new ProjectCloneCodeResponse(response.getMessageId(), ServerResponse.OK);
        // The body is copied unchanged; it is not parsed here.
        projectCloneCodeResponse.setBody(response.getBody());
        if (action instanceof ProjectServerAction) {
            projectCloneCodeResponse.setProjectId(((ProjectServerAction) action).getProjectId());
        }

        return projectCloneCodeResponse;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService communicationService) {
        // There is no body or project id on this path, only the message id and the code.
        return new ProjectCloneCodeResponse(response.getMessageId(), response.getResponseCode());
    }
}
