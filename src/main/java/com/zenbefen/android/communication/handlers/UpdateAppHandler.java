/*
 * Builds UpdateAppResponse objects from either an incoming message or a server Response, copying
 * only the message id and a code. The action and any body are ignored on both paths.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.UpdateAppResponse;

/**
 * Answers 200 to a message and passes the server's code through for a response. No local state
 * changes.
 */
class UpdateAppHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {

        return new UpdateAppResponse(msg.getMessageId(), ServerResponse.OK);
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action,
                                        CommunicationService cs) {
        // A failing server code is passed on unchanged, and nothing else happens on this path.
        return new UpdateAppResponse(response.getMessageId(), response.getResponseCode());
    }
}
