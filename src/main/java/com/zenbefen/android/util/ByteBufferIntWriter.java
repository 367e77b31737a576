package com.zenbefen.android.util;

import java.nio.ByteBuffer;

/**
 * Message ids and the short lengths of the 5-byte header are two bytes on the wire, big-endian
 * and unsigned.
 */
public final class ByteBufferIntWriter {

    private ByteBufferIntWriter() {
    }

    /**
     * Puts the low two bytes of value; for example 70000 is written as 4464.
     */
    public static void write(ByteBuffer buffer, int value) {
        buffer.putShort((short) value);
    }

    /**
     * Reads two bytes as an unsigned value, 0..65535.
     */
    public static int readInt(ByteBuffer buffer) {
        return buffer.getShort() & 0xFFFF;
    }

    public static int getUnsignedShort(ByteBuffer buffer) {
        return readInt(buffer);
    }
}
