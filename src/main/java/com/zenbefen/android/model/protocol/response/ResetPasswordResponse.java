/*
 * Holds the reply to one step of the password-reset flow, with type naming the step.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

public class ResetPasswordResponse extends ServerResponse {

    /**
     * Step values 0, 1 and 2 for the start, verify and reset stages that getType can return.
     */
    public static final int START = 0;
    public static final int VERIFY = 1;
    public static final int RESET = 2;

    private final int type;

    public ResetPasswordResponse(int messageId, short status, int type) {
        super(messageId, status, Action.RESET_PASSWORD);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
