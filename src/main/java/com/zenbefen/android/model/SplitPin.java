/*
 * Holds the binding of one pin of a multi-pin widget or tile, together with its range, label and
 * last value. setUiPin and reset change the binding as a unit. isNotEmpty decides whether a
 * binding exists. equals and hashCode compare only the binding, so they treat two instances on the
 * same pin as the same.
 */
package com.zenbefen.android.model;

import com.zenbefen.android.model.enums.PinType;

/**
 * One pin of a multi-pin widget (or of a tile): the pin binding, its range, range mapping flag,
 * label and last value. Unbound is pinIndex -1 or a null pinType.
 */
public class SplitPin {

    private PinType pinType;
    /**
     * -1 marks an unbound pin, matching the pin >= 0 test in isNotEmpty.
     */
    private int pin = -1;
    private boolean pwmMode;
    private boolean rangeMappingOn;
    /**
     * A new pin has the default range 0..255 until setMin and setMax change it.
     */
    private float min = 0;
    private float max = 255;
    private String label;
    private String value;

    public SplitPin() {
    }

    /**
     * Copies every field. The strings are immutable, so the copy and the source do not affect each
     * other.
     */
    public SplitPin(SplitPin copy) {
        this.pinType = copy.pinType;
        this.pin = copy.pin;
        this.pwmMode = copy.pwmMode;
        this.rangeMappingOn = copy.rangeMappingOn;
        this.min = copy.min;
        this.max = copy.max;
        this.label = copy.label;
        this.value = copy.value;
    }

    /**
     * Both an index of 0 or more and a type are needed. For example, index 5 with a null type
     * counts as empty.
     */
    public static boolean isNotEmpty(SplitPin splitPin) {
        return splitPin != null && splitPin.pin >= 0 && splitPin.pinType != null;
    }

    public static boolean isEmpty(SplitPin splitPin) {
        return !isNotEmpty(splitPin);
    }

    /**
     * Takes over the binding of a pin chosen in the UI; null unbinds.
     */
    public void setUiPin(Pin uiPin) {
        if (uiPin == null) {
            reset();
        } else {
            // Only setUiPin, the copy constructor and reset change pwmMode. setPinIndex and
            // setPinType leave it as it was.
            this.pin = uiPin.getIndex();
            this.pinType = uiPin.getType();
            this.pwmMode = uiPin.isPWM();
        }
    }

    /**
     * Drops the binding and value; range and label stay.
     */
    public void reset() {
        // Clears the value with the binding, so an unbound pin never shows a stale reading.
        this.pin = -1;
        this.pinType = null;
        this.pwmMode = false;
        this.value = null;
    }

    public PinType getPinType() {
        return pinType;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    public int getPinIndex() {
        return pin;
    }

    public void setPinIndex(int pin) {
        this.pin = pin;
    }

    public boolean isPwmMode() {
        return pwmMode;
    }

    public boolean isRangeMappingOn() {
        return rangeMappingOn;
    }

    public void setRangeMappingOn(boolean rangeMappingOn) {
        this.rangeMappingOn = rangeMappingOn;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SplitPin splitPin = (SplitPin) o;
        // Label, range and value are ignored, so two instances bound to V5 with different labels
        // are equal.
        return pin == splitPin.pin && pinType == splitPin.pinType;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps the hash consistent with equality.
        int result = pinType != null ? pinType.hashCode() : 0;
        result = 31 * result + pin;
        return result;
    }

    @Override
    public String toString() {
        return "SplitPin{" + "pinType=" + pinType + ", pin=" + pin + ", pwmMode=" + pwmMode
                + ", rangeMappingOn=" + rangeMappingOn + ", min=" + min + ", max=" + max
                + ", label='" + label + '\'' + ", value='" + value + '\'' + '}';
    }
}
