/*
 * Parses the message body as a number and stores it through setPosition unless it is -1. It then
 * answers with a GetEnergyResponse that carries the message id, code 200 and the raw parsed
 * number.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetEnergyResponse;
import com.zenbefen.android.util.NumberParser;

final class GetEnergyHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        int energy = NumberParser.parseInt(message.getBody());

        // -1 leaves the stored position unchanged, but the response still carries it.
        if (energy != -1) {
            context.application.setPosition(energy);
        }

        return new GetEnergyResponse(message.getMessageId(), ServerResponse.OK, energy);
    }

}
