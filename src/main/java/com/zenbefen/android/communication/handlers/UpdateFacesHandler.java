/*
 * Builds the reply for a faces update as a plain ServerResponse tagged with the byte 51, adding
 * the project id when the action is an UpdateFacesAction. handleMessage always reports OK.
 * buildResponse keeps the incoming code and, only for code 200, sends a LoadProfileAction through
 * the communication service.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.app.UpdateFacesAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;

class UpdateFacesHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        ServerResponse response = new ServerResponse(msg.getMessageId(), ServerResponse.OK, (byte) 51);

        if (action instanceof UpdateFacesAction) {
            response.setProjectId(((UpdateFacesAction) action).getProjectId());
        }

        return response;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action,
                                        CommunicationService cs) {
        ServerResponse updateFacesResponse = new ServerResponse(response.getMessageId(), response.getResponseCode(), (byte) 51);

        if (action instanceof UpdateFacesAction) {
            updateFacesResponse.setProjectId(((UpdateFacesAction) action).getProjectId());
        }

        // reload the profile once the faces were updated
        if (response.getResponseCode() == 200) {
            cs.sendAction(new LoadProfileAction());
        }
        return updateFacesResponse;
    }
}
