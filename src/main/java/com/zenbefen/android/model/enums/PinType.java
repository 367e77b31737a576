/*
 * Names the three pin kinds, each with a one-letter code, and maps a code back to its kind.
 */
package com.zenbefen.android.model.enums;

public enum PinType {

    DIGITAL('d'),
    ANALOG('a'),
    VIRTUAL('v');

    final public char code;

    PinType(char code) {
        this.code = code;
    }

    public static PinType getPinTypeBasedOnChar(char ch) {
        PinType type;
        switch (ch) {
            case 'd':
                type = PinType.DIGITAL;
                break;
            case 'a':
                type = PinType.ANALOG;
                break;
            // Any other character, uppercase included, silently yields VIRTUAL.
            default:
                type = PinType.VIRTUAL;
        }
        return type;
    }
}
