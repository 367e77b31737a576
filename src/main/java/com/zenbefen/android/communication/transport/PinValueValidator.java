/*
 * Accepts a pin value only when the pin index is below the configured count and the value lies
 * between 0 and 100 inclusive.
 */
package com.zenbefen.android.communication.transport;

public final class PinValueValidator {

    private final int pinsCount;

    public PinValueValidator(int pinsCount) {
        this.pinsCount = pinsCount;
    }

    public boolean isValidValue(byte pinValue, int pinIndex) {
        if (pinIndex >= pinsCount) {
            return false;
        }

        // byte is signed, so raw values 128 to 255 read as negative and fail.
        if (pinValue > 100 || pinValue < 0) {
            return false;
        }

        return true;
    }

}
