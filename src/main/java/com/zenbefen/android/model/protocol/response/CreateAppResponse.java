package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to creating an app; the app is null when the reply carried none.
 */
public final class CreateAppResponse extends ServerResponse {

    private App app;

    public CreateAppResponse(int messageId, short status) {
        super(messageId, status, Action.CREATE_APP);
    }

    public CreateAppResponse(int messageId, short status, App app) {
        super(messageId, status, Action.CREATE_APP);
        this.app = app;
    }
}
