package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to the request to mail the project's QR export.
 */
public final class SendExportViaEmailResponse extends ServerResponse {

    public SendExportViaEmailResponse(int messageId, short status) {
        super(messageId, status, Action.EMAIL_QR);
    }
}
