/*
 * Produces SendExportViaEmailResponse objects. handleMessage acknowledges an incoming message with
 * OK and includes its body, and buildResponse turns a server Response into one that keeps that
 * Response's code. Neither path reads the action or changes application state.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SendExportViaEmailResponse;

final class SendExportViaEmailHandler extends HandlerRegistry.BaseHandler {

    /**
     * Forwards the message body unchanged inside the 200 response.
     */
    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        // The variable is typed as ServerResponse because setBody is the only call made on it
        // after construction.
        ServerResponse response = new SendExportViaEmailResponse(msg.getMessageId(), ServerResponse.OK);
        response.setBody(msg.getBody());
        return response;
    }

    /**
     * The server's response code is passed through. No body is attached on this path.
     */
    @Override
    public ServerResponse buildResponse(Response response, ServerAction action,
                                        CommunicationService cs) {
        return new SendExportViaEmailResponse(response.getMessageId(), response.getResponseCode());
    }
}
