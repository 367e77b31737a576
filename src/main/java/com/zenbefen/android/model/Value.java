package com.zenbefen.android.model;

import com.zenbefen.android.model.enums.PinType;

/**
 * A pin value as received (body), parsed once: a whole number (isLong), a decimal (isFloat), or
 * neither (text, or null when empty). A decimal comma is read as a point.
 */
public class Value {

    private final String body;
    private final PinType pinType;

    private boolean isNull;
    private boolean isLong;
    private boolean isFloat;
    private long longValue;
    private float floatValue;

    public Value(String body, PinType pinType) {
        this.body = body;
        this.pinType = pinType;
        parse();
    }

    private void parse() {
        if (body == null || body.trim().isEmpty()) {
            isNull = true;
            return;
        }
        String text = body.trim().replace(',', '.');
        try {
            longValue = Long.parseLong(text);
            floatValue = longValue;
            isLong = true;
            return;
        } catch (NumberFormatException ignored) {
            //not a whole number
        }
        try {
            floatValue = Float.parseFloat(text);
            if (!Float.isNaN(floatValue) && !Float.isInfinite(floatValue)) {
                longValue = (long) floatValue;
                isFloat = true;
            }
        } catch (NumberFormatException ignored) {
            //plain text
        }
    }

    public String getBody() {
        return body;
    }

    public PinType getPinType() {
        return pinType;
    }

    public boolean isNull() {
        return isNull;
    }

    public boolean isLong() {
        return isLong;
    }

    public boolean isFloat() {
        return isFloat;
    }

    public long getLong() {
        return longValue;
    }

    public float getFloat() {
        return floatValue;
    }

    @Override
    public String toString() {
        return body == null ? "" : body;
    }
}
