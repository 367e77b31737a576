/*
 * Signals a successful login to CommunicationService from either direction: a server login message
 * always triggers onLoggedIn and gets an OK LoginResponse, while a bare response code does so only
 * when it is 200 and then uses the default response building.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;

/**
 * Handler for sign in action / response
 *
 */
final class LoginHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase serverMessage, ServerAction serverAction, CommunicationService service) {
        LoginResponse response = new LoginResponse(serverMessage.getMessageId(), ServerResponse.OK);
        service.onLoggedIn();
        return response;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService service) {
        // Other codes still produce a response, just without calling onLoggedIn.
        if (response.getResponseCode() == 200) {
            service.onLoggedIn();
        }
        return super.buildResponse(response, action, service);
    }

}
