/*
 * Turns a token message into an OK TokenResponse that carries the body as the token. When the
 * action it answers is a DeviceServerAction, the token is stored on the in-memory device and saved
 * in preferences, and the response is tagged with the project id.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.protocol.response.TokenResponse;

final class TokenHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        // A message that answers no known action is reported as GET_TOKEN, and the status is OK in
        // every case.
        byte actionId = (handledAction == null) ? Action.GET_TOKEN : handledAction.getActionId();
        TokenResponse response = new TokenResponse(message.getMessageId(), ServerResponse.OK, actionId);
        String body = message.getBody();
        response.setBody(body);

        // Also false when handledAction is null, so such replies carry no project id.
        if (handledAction instanceof DeviceServerAction) {
            DeviceServerAction deviceServerAction = (DeviceServerAction) handledAction;
            int projectId = deviceServerAction.getProjectId();
            int deviceId = deviceServerAction.getDeviceId();

            Project project = context.application.getProject(projectId);
            if (project != null) {
                Device device = project.getDevice(deviceId);
                if (device != null) {
                    device.setToken(body);
                }
            }

            AppPreferences appPrefs = context.application.cloudService;
            // Saved even when the project or device is not loaded in memory.
            appPrefs.saveDeviceToken(projectId, deviceId, body);

            response.setProjectId(projectId);
        }

        return response;
    }

}
