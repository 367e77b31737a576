/*
 * Answers a message with an OK ShareTokenResponse that carries the received body and the project
 * id taken from the action. Nothing in the application is changed.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.ShareTokenResponse;

final class ShareTokenHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        // -1 marks a response that is tied to no project when the action carries none. The body is
        // forwarded as received.
        int projectId = -1;
        if (action instanceof ProjectServerAction) {
            projectId = ((ProjectServerAction) action).getProjectId();
        }

        // This constructor takes the project id first, ahead of the message id and the code. The
        // other responses here take the message id first.
        ShareTokenResponse response = new ShareTokenResponse(projectId, msg.getMessageId(), ServerResponse.OK);
        response.setBody(msg.getBody());
        return response;
    }
}
