/*
 * Serializes a ServerAction into the bytes sent to the server: one action byte, the action's id
 * written through ByteBufferIntWriter, a body length, then the body bytes. The three methods
 * differ in how the length is written. The first uses a four-byte int in a 7-byte header, the
 * second uses ByteBufferIntWriter in a 5-byte header, and the third uses a two-byte short and may
 * strip the device target from the body. Each call allocates a buffer of exactly header plus body
 * size and returns its backing array.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.util.ByteBufferIntWriter;

import java.nio.ByteBuffer;

public final class CommandHelper {

    public static final int HEADER_5BYTES = 5;

    public static final int HEADER_7BYTES = 7;

    /**
     * Written as the length when the body is null, so a body-less command is the header alone.
     */
    private static final short NO_BODY = 0;

    /**
     * Throws, so that not even a reflective call can create an instance.
     */
    private CommandHelper() {
        throw new RuntimeException("should not be called");
    }

    public static byte[] getCommandWith7BytesHeader(ServerAction action) {
        byte[] command;

        // A null body and an empty body both give a zero length, through different branches.
        String body = action.getBody();
        byte actionId = action.getActionId();
        int commandId = action.getId();

        ByteBuffer bb;
        if (body == null) {
            bb = ByteBuffer.allocate(HEADER_7BYTES);
            bb.put(actionId);//1
            ByteBufferIntWriter.write(bb, commandId);
            bb.putInt(NO_BODY);//5
        } else {
            // getBytes() encodes with the platform default charset, so the length counts bytes,
            // not characters: with a UTF-8 default, the body "é" gives length 2.
            byte[] body_bytes = body.getBytes();

            int length = body_bytes.length;

            // Exact size with no spare room, so the array returned below is just the command: a
            // 10-byte body gives a 17-byte array.
            bb = ByteBuffer.allocate(HEADER_7BYTES + length);

            bb.put(actionId);//1
            ByteBufferIntWriter.write(bb, commandId);
            bb.putInt(length);//5
            bb.put(body_bytes);//body
        }

        // array() works because allocate() gives a heap buffer with an accessible backing array.
        command = bb.array();

        return command;
    }

    public static byte[] getCommandWith5BytesHeader(ServerAction action) {
        byte[] command;

        String body = action.getBody();
        byte actionId = action.getActionId();
        int commandId = action.getId();

        ByteBuffer bb;
        if (body == null) {
            bb = ByteBuffer.allocate(HEADER_5BYTES);
            bb.put(actionId);//1
            ByteBufferIntWriter.write(bb, commandId);
            ByteBufferIntWriter.write(bb, NO_BODY);//5
        } else {
            byte[] body_bytes = body.getBytes();

            // The length is narrowed to short and, unlike in the 7-byte layout, goes through
            // ByteBufferIntWriter like the id; a 10-byte body gives 5 + 10 = 15 bytes in all.
            short length = (short) body_bytes.length;

            bb = ByteBuffer.allocate(HEADER_5BYTES + length);

            bb.put(actionId);//1
            ByteBufferIntWriter.write(bb, commandId);
            ByteBufferIntWriter.write(bb, length);//5
            bb.put(body_bytes);//body
        }

        command = bb.array();

        return command;
    }

    /**
     * Builds a command with a 5-byte header. For device actions whose body starts
     * with a target pair, the target part before the first body separator is dropped.
     */
    public static byte[] getCommandWith5BytesHeaderWithoutTarget(ServerAction action) {
        byte[] command;

        String body = action.getBody();
        byte actionId = action.getActionId();
        int commandId = action.getId();

        ByteBuffer bb;

        // Same layout as the 5-byte method, except that the length is always written with
        // putShort: two bytes, big-endian by ByteBuffer default.
        if (body == null) {
            bb = ByteBuffer.allocate(HEADER_5BYTES);
            bb.put(actionId);//1
            ByteBufferIntWriter.write(bb, commandId);
            bb.putShort(NO_BODY);//5 (short here)
        } else {

            // Only device actions can have their target stripped; other actions keep their full
            // body.
            if (action instanceof DeviceServerAction) {
                //remove target
                int ind = body.indexOf(HardwareMessage.BODY_SEPARATOR_CHAR);
                if (body.indexOf(HardwareMessage.DEVICE_SEPARATOR) < ind) {
                    byte body_bytes[] = body.substring(ind + 1).getBytes();

                    short length = (short) body_bytes.length;

                    bb = ByteBuffer.allocate(HEADER_5BYTES + length);
                    bb.put(actionId);//1
                    ByteBufferIntWriter.write(bb, commandId);
                    bb.putShort(length);//5 (short here)
                    bb.put(body_bytes);//body
                } else {
                    byte[] body_bytes = body.getBytes();

                    short length = (short) body_bytes.length;

                    bb = ByteBuffer.allocate(HEADER_5BYTES + length);
                    bb.put(actionId);//1
                    ByteBufferIntWriter.write(bb, commandId);
                    bb.putShort(length);//5 (short here)
                    bb.put(body_bytes);//body
                }
            } else {
                byte[] body_bytes = body.getBytes();

                short length = (short) body_bytes.length;

                bb = ByteBuffer.allocate(HEADER_5BYTES + length);
                bb.put(actionId);//1
                ByteBufferIntWriter.write(bb, commandId);
                bb.putShort(length);//5 (short here)
                bb.put(body_bytes);//body
            }
        }

        command = bb.array();

        return command;
    }

}
