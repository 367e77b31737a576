/*
 * Builds an AssignTokenResponse on two paths: handleMessage answers an incoming message with OK,
 * and buildResponse wraps a server Response and keeps its code. Both paths take the qrCode and the
 * project id from the action and never read the message body. The reply carries whatever values
 * the action held.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.AssignTokenAction;
import com.zenbefen.android.model.protocol.response.AssignTokenResponse;

/**
 * Echoes the action's qrCode and project id into the reply. Without an AssignTokenAction these are
 * null and -1.
 */
final class AssignTokenHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        // These defaults are kept when the action is null or of another type. instanceof is false
        // for null, so no cast is tried.
        int projectId = -1;
        String qrCode = null;
        if (action instanceof AssignTokenAction) {
            AssignTokenAction assignTokenAction = (AssignTokenAction) action;
            qrCode = assignTokenAction.getQrCode();
            projectId = assignTokenAction.getProjectId();
        }

        // The message id ties the reply to the incoming message. The project id goes through a
        // setter because the constructor takes only the id, the code and the qrCode.
        AssignTokenResponse response = new AssignTokenResponse(msg.getMessageId(), ServerResponse.OK, qrCode);
        response.setProjectId(projectId);
        return response;
    }

    /**
     * Same fields as handleMessage, but it keeps the server's response code instead of 200.
     */
    @Override
    public ServerResponse buildResponse(Response response, ServerAction action,
                                        CommunicationService cs) {
        int projectId = -1;
        String qrCode = null;
        if (action instanceof AssignTokenAction) {
            AssignTokenAction assignTokenAction = (AssignTokenAction) action;
            qrCode = assignTokenAction.getQrCode();
            projectId = assignTokenAction.getProjectId();
        }

        // The message id and the code come from the server's Response, not from the action. A
        // failing code is copied as it is.
        AssignTokenResponse assignTokenResponse = new AssignTokenResponse(response.getMessageId(), response.getResponseCode(), qrCode);
        assignTokenResponse.setProjectId(projectId);
        return assignTokenResponse;
    }
}
