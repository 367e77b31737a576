/*
 * Builds a CreateDeviceResponse from a message whose body holds a device as JSON, without changing
 * any application state. When the pending action is tied to a project, its project id is copied
 * onto the response.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.CreateDeviceResponse;
import com.zenbefen.android.util.GsonFactory;

class CreateDeviceHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {

        Device device = GsonFactory.getGson().fromJson(msg.getBody(), Device.class);

        CreateDeviceResponse response = new CreateDeviceResponse(msg.getMessageId(), ServerResponse.OK, device);

        // Actions that are not a ProjectServerAction leave the project id unset on the response.
        if (action instanceof ProjectServerAction) {
            response.setProjectId(((ProjectServerAction) action).getProjectId());
        }

        return response;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action,
                                        CommunicationService cs) {
        // No body is available on this path, so the device is null and only the message id and
        // response code are passed on.
        return new CreateDeviceResponse(response.getMessageId(), response.getResponseCode(), null);
    }
}
