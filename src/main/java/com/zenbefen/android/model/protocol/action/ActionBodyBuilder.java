/*
 * Builds the body string for a pin action. Callers chain setters that fill the project, device,
 * pin type and index, the mode and an optional value, then call build. Every setter returns the
 * same mutable builder, and build does not reset any field. build returns an empty string unless
 * the project, pin index, pin type and mode are all set. Otherwise it hands the fields to
 * HardwareMessage.create, and it replaces the bare project id with a project/device target pair
 * when a device id was given.
 */
package com.zenbefen.android.model.protocol.action;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;

/**
 * A builder class for forming action body to be sent to server
 */
public final class ActionBodyBuilder {

    /**
     * Both sentinels mean "not set". build rejects a missing project but treats a missing device
     * as "address the project only".
     */
    public static final int NO_PROJECT = -1;
    public static final int NO_DEVICE = -1;

    private int projectId = NO_PROJECT;
    private int deviceId = NO_DEVICE;
    /**
     * The char 0 means no pin type or mode has been chosen, and build returns "" while either is
     * still 0.
     */
    private char pinType = 0;
    private char mode = 0;
    /**
     * Any negative index counts as unset, so build returns "" for it.
     */
    private int pinIndex = -1;
    private String value;

    public ActionBodyBuilder projectId(int projectId) {
        this.projectId = projectId;
        return this;
    }

    /**
     * A null widget leaves every field untouched. The widget's target id becomes the device id,
     * and any earlier value is kept.
     */
    public ActionBodyBuilder widget(OnePinWidget widget) {
        if (widget != null) {
            this.pinType = widget.getPinType().code;
            this.pinIndex = widget.getPinIndex();
            this.deviceId = widget.getTargetId();
        }
        return this;
    }

    /**
     * The index picks which of the widget's pins to use. That pin's value overwrites any value set
     * earlier, even with null, which drops the trailing value element in build.
     */
    public ActionBodyBuilder widget(MultiPinWidget widget, int index) {
        if (widget != null) {
            this.pinType = widget.getPinType(index).code;
            this.pinIndex = widget.getPinIndex(index);
            this.value = widget.getValue(index);
            this.deviceId = widget.getTargetId();
        }
        return this;
    }

    public ActionBodyBuilder deviceId(int deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ActionBodyBuilder pinType(PinType pinType) {
        this.pinType = pinType.code;
        return this;
    }

    /**
     * Passing the char 0 here makes build return "" again.
     */
    public ActionBodyBuilder pinType(char pinType) {
        this.pinType = pinType;
        return this;
    }

    public ActionBodyBuilder pinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
        return this;
    }

    /**
     * A null pin is ignored. Unlike widget(), this touches only the pin type and index and leaves
     * the device and value alone.
     */
    public ActionBodyBuilder pin(SplitPin pin) {
        if (pin != null) {
            this.pinType = pin.getPinType().code;
            this.pinIndex = pin.getPinIndex();
        }
        return this;
    }

    public ActionBodyBuilder pin(Pin pin) {
        if (pin != null) {
            this.pinType = pin.getType().code;
            this.pinIndex = pin.getIndex();
        }
        return this;
    }

    /**
     * Private, so callers can only pick the 'r', 'w' or 'u' modes through the methods below.
     */
    private ActionBodyBuilder mode(char mode) {
        this.mode = mode;
        return this;
    }

    public ActionBodyBuilder read() {
        return mode('r');
    }

    public ActionBodyBuilder write() {
        return mode('w');
    }

    public ActionBodyBuilder update() {
        return mode('u');
    }

    public ActionBodyBuilder value(String value) {
        this.value = value;
        return this;
    }

    /**
     * The int is stored as its decimal text, so 255 becomes "255".
     */
    public ActionBodyBuilder value(int value) {
        this.value = String.valueOf(value);
        return this;
    }

    public String build() {
        // With the defaults this returns "", so a builder given only a project id yields an empty
        // body.
        if (projectId == NO_PROJECT || pinIndex < 0 || pinType == 0 || mode == 0) {
            return "";
        }

        if (NO_DEVICE == deviceId) {
            if (value == null) {
                // The (Object[]) cast passes the array as the varargs arguments themselves. For
                // example, project 5, pin type 'x', mode 'w' and index 13 give the elements "5",
                // "xw", "13".
                return HardwareMessage.create((Object[]) new String[]{
                        String.valueOf(projectId),
                        String.valueOf(pinType) + String.valueOf(mode),
                        String.valueOf(pinIndex),
                });
            } else {
                // Same as above with the value appended as the fourth element, for example "5",
                // "xw", "13", "1".
                return HardwareMessage.create((Object[]) new String[]{
                        String.valueOf(projectId),
                        String.valueOf(pinType) + String.valueOf(mode),
                        String.valueOf(pinIndex),
                        value,
                });
            }
        } else {
            if (value == null) {
                // The first element becomes createTargetPair(projectId, deviceId) instead of the
                // bare project id; the pin elements are unchanged.
                return HardwareMessage.create((Object[]) new String[]{
                    HardwareMessage.createTargetPair(projectId, deviceId),
                    String.valueOf(pinType) + String.valueOf(mode),
                    String.valueOf(pinIndex),
                });
            } else {
                return HardwareMessage.create((Object[]) new String[]{
                    HardwareMessage.createTargetPair(projectId, deviceId),
                    String.valueOf(pinType) + String.valueOf(mode),
                    String.valueOf(pinIndex),
                    value,
                });
            }
        }
    }

}
