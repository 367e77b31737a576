package com.zenbefen.android.model.protocol;

/**
 * A status reply: frame id 0, the message id it answers and the status code, no body.
 */
public class Response {

    private final int messageId;
    private final short responseCode;

    public Response(int messageId, short responseCode) {
        this.messageId = messageId;
        this.responseCode = responseCode;
    }

    public int getMessageId() {
        return messageId;
    }

    public short getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "Response{" +
                "messageId=" + messageId +
                ", responseCode=" + responseCode +
                '}';
    }
}
