/*
 * Default reply handling: builds an OK response carrying the message id, the action id and the raw
 * body, plus the project id when the handled action is project-scoped. CreateWidgetHandler and
 * DeleteDeviceHandler extend it.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

class ResponseHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        // The status is always OK here, and the body is passed through unparsed.
        ServerResponse response = new ServerResponse(message.getMessageId(), ServerResponse.OK, message.getActionId());

        response.setBody(message.getBody());
        if (handledAction instanceof ProjectServerAction) {
            response.setProjectId(((ProjectServerAction) handledAction).getProjectId());
        }

        return response;
    }
}
