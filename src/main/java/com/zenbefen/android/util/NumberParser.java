/*
 * Wraps the standard Java parse methods so that null or malformed input yields a caller-chosen
 * default instead of a NumberFormatException.
 */
package com.zenbefen.android.util;

/**
 * Parse value based on default format which is
 * Locale.US (just '.' as a decimal separator)
 */
public final class NumberParser {

    /**
     * Uses -1 as the default, so a failed parse and an input of "-1" return the same value.
     */
    public static int parseInt(String number) {
        return parseInt(number, -1);
    }

    public static long parseLong(String number, long defaultValue) {
        if (number == null) return defaultValue;

        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String number) {
        return parseFloat(number, 0);
    }

    public static float parseFloat(String number, float defaultValue) {
        if (number == null) return defaultValue;

        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseFloatAsInt(String number, int defaultValue) {
        if (number == null) return defaultValue;

        try {
            // The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3.
            return (int) Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }


    /**
     * No explicit null check is needed because Integer.parseInt(null) throws
     * NumberFormatException, which the catch turns into the default.
     */
    public static int parseInt(String number, int defaultValue) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

}
