/*
 * Answers a message with an OK ServerResponse built with byte 72 that carries the received body.
 * It also calls markSetupPending on the application. The flag is set after the response is built
 * and before it is returned.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;

class RefreshProfileHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {

        // The message id is copied so the reply matches the incoming message.
        ServerResponse response = new ServerResponse(msg.getMessageId(), ServerResponse.OK, (byte) 72);

        // The body is forwarded unchanged, and markSetupPending runs for every such message
        // whatever the body holds.
        response.setBody(msg.getBody());

        final ZenbefenApplication app = target.application;
        app.markSetupPending();

        return response;
    }

}
