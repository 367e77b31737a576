/*
 * Each method compiles a new case-insensitive Pattern on every call, matching a slash, "pin" (or
 * "pin0"/"pin1"), one optional character, any run of '#', and a closing slash, such as "/PIN#/".
 */
package com.zenbefen.android.util;

import java.util.regex.Pattern;

public final class PinPatterns {

    /**
     * Pattern to find references to pins.
     */
    public static Pattern pinPattern() {
        return Pattern.compile("/pin.?#*/", Pattern.CASE_INSENSITIVE);
    }

    public static Pattern pinZeroPattern() {
        return Pattern.compile("/pin0.?#*/", Pattern.CASE_INSENSITIVE);
    }

    public static Pattern pinOnePattern() {
        return Pattern.compile("/pin1.?#*/", Pattern.CASE_INSENSITIVE);
    }

}
