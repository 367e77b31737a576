/*
 * A Bluetooth-action server response that also holds a text message alongside its error code.
 */
package com.zenbefen.android.communication.transport.impl.error;

import com.zenbefen.android.model.protocol.ServerResponse;

public class ErrorResponse extends ServerResponse {

    private String message;

    public ErrorResponse(short code, String message) {
        super(ServerResponse.ACTION_BLUETOOTH, code);
        this.message = message;
    }
}
