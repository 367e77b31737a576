/*
 * Answers any register message with an OK RegisterResponse carrying the same message id, ignoring
 * the body and the action and changing no state.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;

final class RegisterHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        return new RegisterResponse(msg.getMessageId(), ServerResponse.OK);
    }
}
