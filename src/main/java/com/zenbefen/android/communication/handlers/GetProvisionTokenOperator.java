/*
 * Parses the reply body into a device and returns its id and token as a provisioning-token
 * response. A body that does not parse or yields no device gives ILLEGAL_COMMAND_BODY instead.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.JsonSyntaxException;

final class GetProvisionTokenOperator extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase response, ServerAction action, CommunicationService communicationService) {
        String body = response.getBody();

        Device device = null;
        try {
            // Gson returns null for a null or empty body and throws JsonSyntaxException for
            // malformed JSON. Both cases leave device null.
            device = GsonFactory.createGson().fromJson(body, Device.class);
        } catch (JsonSyntaxException jsonError) {
            // Logged only; the null device then selects the error response below.
            AppLogger.logError("GetProvisionTokenResponseOperator", "", jsonError);
        }

        GetProvisionTokenResponse tokenResponse;
        if (device == null) {
            tokenResponse = new GetProvisionTokenResponse(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        } else {
            tokenResponse = new GetProvisionTokenResponse(response.getMessageId(), ServerResponse.OK, device.getId());
            // The device id goes in the constructor and the token travels in the body.
            tokenResponse.setBody(device.getToken());
        }

        // The project id is attached in both the success and the error case, whenever the action
        // is a project action.
        if (action instanceof ProjectServerAction) {
            tokenResponse.setProjectId(((GetProvisionTokenAction) action).getProjectId());
        }

        return tokenResponse;
    }

}
