/*
 * Parses and builds hardware message bodies made of fields joined by the NUL character: a target,
 * a two-character pin type and mode, a pin index and a value. The constructor checks an incoming
 * body and splits it into public final fields. verify runs the same shape checks without parsing
 * numbers or throwing. The static helpers join and split bodies and build target pairs such as
 * "12-3" for project 12 and device 3.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.enums.PinType;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class HardwareMessage {

    public final static char WRITE = 'w';
    public final static char UPDATE = 'u';
    public final static char READ = 'r';
    public final static char MULTIPLE_SYNC = 'm';
    public final static String BODY_SEPARATOR = "\0";
    public final static char BODY_SEPARATOR_CHAR = '\0';
    public final static String DEVICE_SEPARATOR = "-";
    /**
     * Bodies shorter than this are rejected before any split, both in the constructor and in both
     * verify methods.
     */
    private final static int MINIMUM_BODY_SIZE = 6;

    public final int projectId;
    public final PinType pinType;
    public final int deviceId;
    public final char mode;
    public final int pinIndex;
    public final String pinValue;

    public HardwareMessage(String body) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            throw new ParseException("strange body string: " + body);
        }

        // Limit 4 keeps any further NUL characters inside the value: "12-3\0dw\05\01\02" gives the
        // value "1\02".
        String[] split_body = body.split(BODY_SEPARATOR, 4);

        // Part 1 needs two characters, type then mode, and the index and value must be non-empty.
        // Number format is not checked here, so parseInt below can still throw
        // NumberFormatException.
        if (split_body.length <= 3 ||
                split_body[1].length() < 2 ||
                split_body[2].equals("") ||
                split_body[3].equals("")) {
            throw new ParseException("strange body parts: " + Arrays.toString(split_body));
        }

        // A target with '-' is read as project then device; without one, the device id defaults to
        // 0, so "12" gives project 12, device 0.
        if (split_body[0].contains(DEVICE_SEPARATOR)) {
            String[] splittedDevice = split_body[0].split(HardwareMessage.DEVICE_SEPARATOR);
            this.projectId = Integer.parseInt(splittedDevice[0]);
            this.deviceId = Integer.parseInt(splittedDevice[1]);
        } else {
            this.projectId = Integer.parseInt(split_body[0]);
            this.deviceId = 0;
        }

        // The type comes from the first character through PinType, and the mode is the second
        // character as is; any further characters, as in "dwx", are ignored.
        this.pinType = PinType.getPinTypeBasedOnChar(split_body[1].charAt(0));
        this.mode = split_body[1].charAt(1);
        this.pinIndex = Integer.parseInt(split_body[2]);
        if ("null".equals(split_body[3])) {
            //a literal "null" value means no value
            this.pinValue = null;
        } else {
            this.pinValue = split_body[3];
        }
    }

    /**
     * Accepts the same shape as the constructor but parses no numbers, so true does not promise
     * that construction succeeds. "1\0dw\0x\0y" passes here but fails on parseInt("x").
     */
    public static boolean verify(String body) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            return false;
        }

        String[] split_body = body.split(BODY_SEPARATOR, 4);
        return split_body.length > 3 &&
                split_body[1].length() >= 2 &&
                !split_body[2].equals("") && !split_body[3].equals("");
    }

    /**
     * True only when splitting with limit lenght gives exactly lenght parts, that is, at least
     * lenght - 1 separators; the parts themselves are not checked.
     */
    public static boolean verify(String body, int lenght) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            return false;
        }

        String[] split_body = body.split(BODY_SEPARATOR, lenght);
        return split_body.length == lenght;
    }

    /**
     * Uses the commons-lang join with NUL between pieces, writing null elements as empty strings:
     * create(12, "dw", 5, null) gives "12\0dw\05\0".
     */
    public static String create(Object... pieces) {
        return StringUtils.join(pieces, BODY_SEPARATOR);
    }

    /**
     * Null gives an empty array. With no limit, trailing empty parts are dropped, so "a\0b\0"
     * gives ["a", "b"].
     */
    public static String[] split(String body) {
        if (body == null) {
            return new String[0];
        }

        return body.split(BODY_SEPARATOR);
    }

    /**
     * Chosen over the Object overload when every argument is a String; the output is the same.
     */
    public static String create(String... pieces) {
        return StringUtils.join(pieces, BODY_SEPARATOR);
    }

    /**
     * createTargetPair(12, 3) gives "12-3", the form that the constructor and getTargetPair split
     * on '-'.
     */
    public static String createTargetPair(int projectId, int deviceId) {
        return projectId + HardwareMessage.DEVICE_SEPARATOR + deviceId;
    }

    public static String[] getTargetPair(String target) {
        return target.split(HardwareMessage.DEVICE_SEPARATOR);
    }

    /**
     * Private, so code outside this class can catch it only as a RuntimeException.
     */
    private static class ParseException extends RuntimeException {
        private ParseException(String message) {
            super(message);
        }
    }

}
