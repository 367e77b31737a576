/*
 * Builds a map once, when the class loads, from each public short constant on ServerResponse to
 * its field name, so a numeric code can be shown by name.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.protocol.ServerResponse;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ResponseCodes {

    private static final Map<Short, String> codeToName = buildCodeMap(ServerResponse.class);

    public static String getResponseName(short code) {
        // The short is boxed to a Short key; an unknown code returns null.
        return codeToName.get(code);
    }

    private static Map<Short, String> buildCodeMap(Class<?> klass) {
        Map<Short, String> map = new HashMap<>();
        try {
            for (Field field : klass.getFields()) {
                Object value = field.get(short.class);
                if (value instanceof Short) {
                    // If two constants share a value, the name iterated last wins.
                    map.put((Short) value, field.getName());
                }
            }
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
        return map;
    }
}
