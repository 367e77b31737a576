/*
 * Builds ResetPasswordResponse objects that carry the type of the ResetPasswordAction that was
 * sent, for both a full message and a bare Response. Both methods take the type from the action
 * when it is a ResetPasswordAction and use 0 otherwise. handleMessage always reports OK, while
 * buildResponse copies the incoming code.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;

public class ResetPasswordHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        int type = 0;
        if (action instanceof ResetPasswordAction) {
            type = ((ResetPasswordAction) action).getType();
        }
        return new ResetPasswordResponse(msg.getMessageId(), ServerResponse.OK, type);
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action,
                                        CommunicationService cs) {
        int type = 0;
        if (action instanceof ResetPasswordAction) {
            type = ((ResetPasswordAction) action).getType();
        }
        return new ResetPasswordResponse(response.getMessageId(), response.getResponseCode(), type);
    }
}
