package com.zenbefen.android.model.protocol;

/**
 * A message whose body is binary (ids 11, 24, 58, 60, 63). The data is already inflated; the text
 * body is empty, as a text message always has one.
 */
public class BinaryMessageBase extends MessageBase {

    public final byte[] data;

    public BinaryMessageBase(byte actionId, int messageId, byte[] data) {
        super(actionId, messageId, "");
        this.data = data;
    }
}
