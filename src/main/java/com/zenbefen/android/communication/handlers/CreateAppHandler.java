/*
 * Turns a server message whose body holds an app as JSON into a CreateAppResponse, adding the
 * parsed app to the application's app list on the way. buildResponse handles the case where only a
 * bare Response arrives: it copies the message id and code and attaches no app.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.CreateAppResponse;
import com.zenbefen.android.util.GsonFactory;

class CreateAppHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {

        String body = msg.getBody();

        // An empty or null body skips parsing, and so does a body that Gson maps to null. Both
        // fall through to the OK reply below, which carries no app and leaves the app list
        // unchanged.
        if (!TextUtils.isEmpty(body)) {
            App app = GsonFactory.getGson().fromJson(body, App.class);
            if (app != null) {
                target.application.addApp(app);
                return new CreateAppResponse(msg.getMessageId(), ServerResponse.OK, app);
            }
        }

        return new CreateAppResponse(msg.getMessageId(), ServerResponse.OK);
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action,
                                        CommunicationService cs) {
        return new CreateAppResponse(response.getMessageId(), response.getResponseCode());
    }
}
