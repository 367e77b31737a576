package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Reply to assigning a device token scanned from a QR code; keeps the scanned code.
 */
public final class AssignTokenResponse extends ServerResponse {

    private String qrCode;

    public AssignTokenResponse(int messageId, short status, String qrCode) {
        super(messageId, status, Action.ASSIGN_TOKEN);
        this.qrCode = qrCode;
    }

    public String getQrCode() {
        return qrCode;
    }
}
