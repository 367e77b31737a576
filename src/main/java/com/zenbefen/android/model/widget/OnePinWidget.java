/*
 * Holds one pin binding (type, index and PWM flag) plus the last value string received for it.
 * setPin and resetPin bind and unbind the pin. isSame tests whether an incoming pin address
 * belongs to this widget, while setValue stores the string without looking at the address. A board
 * change drops non-virtual bindings through resetPin, and a bound pin both marks the widget active
 * and counts as a change in isChanged.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.boards.HardwareModel;

/**
 * Widget bound to a single pin of its target, holding the last value of that pin. Unbound is a
 * null pinType or a pin below 0. Like MultiPinWidget, copy() leaves the pin binding as it is;
 * callers bind it with setPin.
 */
public abstract class OnePinWidget extends TargetWidget {

    private PinType pinType;
    /**
     * -1 means unbound; isPinNotEmpty needs both pin >= 0 and a non-null pinType.
     */
    private int pin = -1;
    private boolean pwmMode;
    /**
     * Last value received; clear and resetPin both set it to null.
     */
    private String value;

    public OnePinWidget(WidgetType type) {
        super(type);
    }

    @Override
    public void initTargetModel(HardwareModel hardwareModel) {
    }

    /**
     * A bound non-virtual pin is dropped, as the new board may not have it. Virtual pins stay.
     */
    @Override
    public boolean onTargetModelChanged(HardwareModel oldHardwareModel, HardwareModel newHardwareModel) {
        if (pinType != null && pinType != PinType.VIRTUAL && pin >= 0) {
            resetPin();
            return true;
        }
        return false;
    }

    /**
     * Clears the whole binding together with the stored value, so a value read from the old pin
     * does not outlive it.
     */
    public void resetPin() {
        this.pinType = null;
        this.pin = -1;
        this.pwmMode = false;
        this.value = null;
    }

    @Override
    public boolean isChanged(Project project) {
        // A bound pin alone makes the widget differ from a fresh one, so the superclass settings
        // are not consulted.
        if (isPinNotEmpty()) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void clear() {
        value = null;
    }

    @Override
    public boolean isActive() {
        return isPinNotEmpty();
    }

    @Override
    public boolean isSame(int targetId, PinType type, int pinNum, boolean isAppSyncSupported) {
        // When the target differs, no pin comparison happens at all.
        if (isPinTransparent() || getTargetId() != targetId) {
            return false;
        }
        if (type == pinType && pinNum == pin) {
            return true;
        }
        // Example: a widget bound to DIGITAL 5 in PWM mode, whose type allows PWM as analog,
        // matches an ANALOG 5 address only when isAppSyncSupported is true; an ANALOG-bound widget
        // whose type allows analog as digital likewise matches DIGITAL with the same index.
        if (isAppSyncSupported && pinNum == pin) {
            WidgetType widgetType = getType();
            if (widgetType.isDigitalPWMAsAnalogSupported() && type == PinType.ANALOG) {
                return pinType == PinType.DIGITAL && pwmMode;
            } else if (widgetType.isAnalogAsDigitalSupported() && type == PinType.DIGITAL) {
                return pinType == PinType.ANALOG;
            }
        }
        return false;
    }

    @Override
    public void setValue(int targetId, PinType type, int pin, String value, boolean isAppSyncSupported) {
        // The address arguments are ignored; only the string is kept.
        this.value = value;
    }

    public boolean isPinNotEmpty() {
        return pin >= 0 && pinType != null;
    }

    public boolean isPinEmpty() {
        return !isPinNotEmpty();
    }

    public void setPin(Pin uiPin) {
        // A null pin unbinds fully and also drops the stored value.
        if (uiPin == null) {
            resetPin();
        } else {
            // Binding a new pin leaves the current value as it is.
            this.pin = uiPin.getIndex();
            this.pinType = uiPin.getType();
            this.pwmMode = uiPin.isPWM();
        }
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return super.toString() + " OnePinWidget{pinType=" + pinType + ", pin=" + pin + ", pwmMode=" + pwmMode
                + ", value='" + value + "'}";
    }
}
