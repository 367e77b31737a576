/*
 * Takes the reply body as the new geo server and reports OK, or GET_SERVER_EXCEPTION when the body
 * is empty.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;

final class SendMessageBodyOperator extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase response, ServerAction action, CommunicationService communicationService) {
        String body = response.getBody();

        // TextUtils.isEmpty treats both null and "" as empty, so either one means failure and no
        // update.
        boolean success = !TextUtils.isEmpty(body);

        if (success) {
            communicationService.updateGeoServer(body);
        }

        // The result is always tagged as a GET_SERVER response, whatever action came in.
        return new ServerResponse(response.getMessageId(),
                                  success ? ServerResponse.OK : ServerResponse.GET_SERVER_EXCEPTION,
                                  Action.GET_SERVER);
    }

}
