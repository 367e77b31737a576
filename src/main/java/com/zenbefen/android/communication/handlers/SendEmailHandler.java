/*
 * Builds a SendEmailResponse for email requests, from replies with a body in handleMessage and
 * from code-only replies in buildResponse. When the trigger is a SendEmailAction, the response
 * also records whether the email concerns a device token and which project it belongs to;
 * otherwise it holds only the message id and code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.SendEmailAction;
import com.zenbefen.android.model.protocol.response.SendEmailResponse;

final class SendEmailHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        ServerResponse response;
        if (handledAction instanceof SendEmailAction) {
            SendEmailAction action = (SendEmailAction) handledAction;
            // The device-token flag comes from the request, not from the reply body.
            response = new SendEmailResponse(message.getMessageId(), ServerResponse.OK, action.isDeviceTokenAction());
            response.setProjectId(action.getProjectId());
        } else {
            response = new SendEmailResponse(message.getMessageId(), ServerResponse.OK);
        }

        // The body is copied in both branches.
        response.setBody(message.getBody());

        return response;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction triggerAction, CommunicationService context) {
        ServerResponse out;
        if (triggerAction instanceof SendEmailAction) {
            SendEmailAction action = (SendEmailAction) triggerAction;
            // The reply code is kept as given, whereas handleMessage always uses OK.
            out = new SendEmailResponse(response.getMessageId(), response.getResponseCode(), action.isDeviceTokenAction());
            out.setProjectId(action.getProjectId());
        } else {
            out = new SendEmailResponse(response.getMessageId(), response.getResponseCode());
        }

        return out;
    }
}
