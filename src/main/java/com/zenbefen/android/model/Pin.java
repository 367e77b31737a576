package com.zenbefen.android.model;

import com.zenbefen.android.model.enums.PinType;

/**
 * A pin of a board: its index, its type (digital, analog, virtual), whether it supports PWM and
 * the label a board definition gives it. An index below 0 or a null type means "no pin".
 */
public class Pin {

    private String name;
    private int index = -1;
    private PinType type;
    private boolean isPWM;

    public Pin() {
    }

    public Pin(int index, PinType type) {
        this.index = index;
        this.type = type;
    }

    public Pin(String name, int index, PinType type, boolean isPWM) {
        this.name = name;
        this.index = index;
        this.type = type;
        this.isPWM = isPWM;
    }

    public static boolean isNotEmptyPin(Pin pin) {
        return pin != null && pin.index >= 0 && pin.type != null;
    }

    /**
     * The board label if any, else the protocol form such as "V5", "D3" or "A0".
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        if (type == null || index < 0) {
            return null;
        }
        return type.toString().substring(0, 1) + index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PinType getType() {
        return type;
    }

    public void setType(PinType type) {
        this.type = type;
    }

    public boolean isPWM() {
        return isPWM;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Pin pin = (Pin) o;
        return index == pin.index && type == pin.type;
    }

    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Pin{" + "name='" + name + '\'' + ", index=" + index + ", type=" + type + ", isPWM=" + isPWM + '}';
    }
}
