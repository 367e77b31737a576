/*
 * Carries only a message id and status, tagged as UPDATE_APP; the outcome is read from the status.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to an app update.
 */
public final class UpdateAppResponse extends ServerResponse {

    public UpdateAppResponse(int messageId, short status) {
        super(messageId, status, Action.UPDATE_APP);
    }
}
