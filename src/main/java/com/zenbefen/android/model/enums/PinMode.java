package com.zenbefen.android.model.enums;

/**
 * Direction of a widget's pin: IN reads values from the hardware, OUT writes to it.
 */
public enum PinMode {
    IN,
    OUT
}
