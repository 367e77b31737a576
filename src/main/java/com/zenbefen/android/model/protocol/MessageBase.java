/*
 * Holds an immutable message: a one-byte action id, an int message id and a body string that may
 * be null, with toString printing all three.
 */
package com.zenbefen.android.model.protocol;

public class MessageBase {

    private final byte actionId;
    private final int messageId;
    private final String body;

    /**
     * @param aActionId  action id.
     * @param aMessageId message id.
     * @param aBody      message body.
     */
    public MessageBase(byte aActionId, int aMessageId, String aBody) {
        actionId = aActionId;
        messageId = aMessageId;
        body = aBody;
    }

    public int getMessageId() {
        return messageId;
    }

    public byte getActionId() {
        return actionId;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // A null body prints as body='null', the same as the text "null".
        return "MessageBase{" +
                "actionId=" + actionId +
                ", messageId=" + messageId +
                ", body='" + body + '\'' +
                '}';
    }

}
