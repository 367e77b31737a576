/*
 * Models a widget bound to a fixed number of split pins, kept in one array where each pin has its
 * own range, range-mapping flag, label and value. The count is set in the constructor and marked
 * transient, while the array itself is a normal field; checkAndFix rebuilds the array when its
 * length disagrees with the count. Hardware-model changes reset or rescale pins. isSame and
 * setValue match incoming pin traffic against each slot, including cross-type matches when app
 * sync is supported. The per-index accessors read or write one slot and throw for an index outside
 * the array.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;

import java.util.Arrays;

public abstract class MultiPinWidget extends TargetWidget {

    /**
     * The transient count is the length that the constructor and checkAndFix give the pins array.
     */
    private transient int pinsCount;
    private SplitPin[] pins;

    public MultiPinWidget(WidgetType widgetTypeEnum, int pinsCount) {
        super(widgetTypeEnum);
        this.pinsCount = pinsCount;
        this.pins = new SplitPin[pinsCount];
        // Every slot gets a fresh SplitPin, so the per-index accessors never meet a null slot.
        for (int i = 0; i < pinsCount; i++) {
            this.pins[i] = new SplitPin();
        }
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        if (w instanceof MultiPinWidget) {
            MultiPinWidget mpW = (MultiPinWidget) w;
            int pinsCount = mpW.getPinsCount();
            // Pins are copied only when both widgets have the same count; otherwise this widget
            // keeps its own pin settings. Only range, mapping flag and label are copied, not the
            // pin binding or the value.
            if (pinsCount == getPinsCount()) {
                for (int i = 0; i < pinsCount; i++) {
                    SplitPin srcPin = mpW.pins[i];
                    this.pins[i].setMax(srcPin.getMax());
                    this.pins[i].setMin(srcPin.getMin());
                    this.pins[i].setRangeMappingOn(srcPin.isRangeMappingOn());
                    this.pins[i].setLabel(srcPin.getLabel());
                }
            }
        }
    }

    @Override
    public boolean checkAndFix() {
        // On a count mismatch all pins are replaced with blank ones, which drops their settings;
        // the method still returns false.
        if (pins.length != pinsCount) {
            this.pins = new SplitPin[pinsCount];
            for (int i = 0; i < pinsCount; i++) {
                this.pins[i] = new SplitPin();
            }
        }
        return false;
    }

    @Override
    public void initTargetModel(HardwareModel newHardwareModel) {
        WidgetType type = getType();
        int min = type.getDefaultMinValue(newHardwareModel);
        int max = type.getDefaultMaxValue(newHardwareModel);
        // Every pin gets the same default range for this widget type on the new model.
        for (SplitPin pin : pins) {
            pin.setMin(min);
            pin.setMax(max);
        }
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldHardwareModel, HardwareModel newHardwareModel) {
        WidgetType type = getType();
        int nowMin = type.getDefaultMinValue(newHardwareModel);
        int nowMax = type.getDefaultMaxValue(newHardwareModel);
        int oldMin = type.getDefaultMinValue(oldHardwareModel);
        int oldMax = type.getDefaultMaxValue(oldHardwareModel);

        boolean hasChanges = false;

        for (SplitPin pin : pins) {
            // A pin bound to a non-virtual hardware pin (type set, index 0 or more) is reset;
            // virtual or unbound pins keep their binding.
            if (pin.getPinType() != null && pin.getPinType() != PinType.VIRTUAL && pin.getPinIndex() >= 0) {
                pin.reset();
                hasChanges = true;
            }
            // A pin still on the old model's default range moves to the new default and drops its
            // value, while a custom range stays. Example: with an old default of 0..1023 and a new
            // one of 0..4095, a pin at 0..1023 becomes 0..4095 and a pin at 0..100 is left alone.
            if (Float.compare(pin.getMin(), oldMin) == 0 && Float.compare(pin.getMax(), oldMax) == 0) {
                pin.setMin(nowMin);
                pin.setMax(nowMax);
                pin.setValue(null);
                hasChanges = true;
            }
        }
        return hasChanges;
    }

    @Override
    public void clear() {
        for (SplitPin pin : pins) {
            pin.setValue(null);
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Any pin that SplitPin.isNotEmpty accepts makes the widget count as changed at once,
        // before any range check.
        for (SplitPin splitPin : this.pins) {
            if (SplitPin.isNotEmpty(splitPin)) {
                return true;
            }
        }

        // With no hardware model for this target, the range check is skipped and only the
        // superclass decides.
        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByTargetId(project, this.getTargetId());
        if (hardwareModel != null) {
            int defMin;
            int defMax;
            // Controller widgets are compared against the model's PWM range and every other group
            // against its Ar range; any single pin off that range counts as a change.
            if (this.getType().getWidgetGroup() == WidgetGroup.CONTROLLERS) {
                defMin = hardwareModel.getPwmMin();
                defMax = hardwareModel.getPwmMax();
            } else {
                defMin = hardwareModel.getArMin();
                defMax = hardwareModel.getArMax();
            }

            for (int i = 0; i < this.getPinsCount(); i++) {
                SplitPin pin = this.getPin(i);
                if (Float.compare(pin.getMin(), defMin) != 0 || Float.compare(pin.getMax(), defMax) != 0) {
                    return true;
                }
            }
        }

        return super.isChanged(project);
    }

    //---------   splits

    public int getPinsCount() {
        return pinsCount;
    }

    public SplitPin getPin(int index) {
        return pins[index];
    }

    public void setPinMin(int index, float min) {
        pins[index].setMin(min);
    }

    public float getPinMin(int index) {
        return pins[index].getMin();
    }

    public void setPinMax(int index, float max) {
        pins[index].setMax(max);
    }

    public float getPinMax(int index) {
        return pins[index].getMax();
    }

    public int getPinIndex(int index) {
        return pins[index].getPinIndex();
    }

    /**
     * A slot counts as bound only when it has both a pin type and a non-negative index; isPinEmpty
     * is the exact negation of this test.
     */
    public boolean isPinNotEmpty(int index) {
        return pins[index].getPinIndex() >= 0 && pins[index].getPinType() != null;
    }

    public boolean isPinEmpty(int index) {
        return pins[index].getPinIndex() < 0 || pins[index].getPinType() == null;
    }

    public PinType getPinType(int index) {
        return pins[index].getPinType();
    }

    public void setPin(int index, Pin uiPin) {
        pins[index].setUiPin(uiPin);
    }

    public boolean isPwmMode(int index) {
        return pins[index].isPwmMode();
    }

    public void setValue(int index, String value) {
        pins[index].setValue(value);
    }

    public String getValue(int index) {
        return pins[index].getValue();
    }

    public boolean isRangeMappingOn(int index) {
        return pins[index].isRangeMappingOn();
    }

    public void setRangeMappingOn(int index, boolean rangeMappingOn) {
        pins[index].setRangeMappingOn(rangeMappingOn);
    }

    @Override
    public boolean isSame(int targetId, PinType type, int pinNum, boolean isAppSyncSupported) {
        // Transparent pins and other targets never match, whatever the pin type and number.
        if (this.isPinTransparent()) {
            return false;
        }
        if (this.getTargetId() != targetId) {
            return false;
        }

        int count = this.getPinsCount();
        for (int i = 0; i < count; i++) {
            // An exact type and index match wins. With app sync, an ANALOG request also matches a
            // DIGITAL pin in PWM mode, and a DIGITAL request matches an ANALOG pin, each only if
            // the widget type supports that mapping.
            if (type == this.getPinType(i) && pinNum == this.getPinIndex(i)) {
                return true;
            }
            if (isAppSyncSupported) {
                WidgetType widgetType = this.getType();
                if (widgetType.isDigitalPWMAsAnalogSupported() && type == PinType.ANALOG) {
                    if (PinType.DIGITAL == this.getPinType(i) && pinNum == this.getPinIndex(i) && this.isPwmMode(i)) {
                        return true;
                    }
                } else if (widgetType.isAnalogAsDigitalSupported() && type == PinType.DIGITAL) {
                    if (PinType.ANALOG == this.getPinType(i) && pinNum == this.getPinIndex(i)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setValue(int targetId, PinType type, int pin, String value, boolean isAppSyncSupported) {
        int pinsCount = this.getPinsCount();
        // The incoming value is split into parts, which are handed out in pin order to each
        // matching slot. Example: with parts "10" and "20" and slots 0 and 2 matching, slot 0 gets
        // "10" and slot 2 gets "20".
        String[] splitValues = HardwareMessage.split(value);
        int counter = 0;
        for (int i = 0; i < pinsCount; i++) {
            if (type == this.getPinType(i) && pin == this.getPinIndex(i)) {
                this.setValue(i, splitValues[counter]);
                counter++;
                // Stops once the parts run out, so any further matching slots keep their old
                // value.
                if (counter >= splitValues.length) {
                    return;
                }
            } else if (isAppSyncSupported) {
                WidgetType widgetType = this.getType();
                if (widgetType.isDigitalPWMAsAnalogSupported() && type == PinType.ANALOG) {
                    if (PinType.DIGITAL == this.getPinType(i) && pin == this.getPinIndex(i) && this.isPwmMode(i)) {
                        this.setValue(i, splitValues[counter]);
                        counter++;
                        if (counter >= splitValues.length) {
                            return;
                        }
                    }
                } else if (widgetType.isAnalogAsDigitalSupported() && type == PinType.DIGITAL) {
                    if (PinType.ANALOG == this.getPinType(i) && pin == this.getPinIndex(i)) {
                        this.setValue(i, splitValues[counter]);
                        counter++;
                        if (counter >= splitValues.length) {
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        // The widget is active as soon as one slot is bound; with zero pins it is never active.
        for (int i = 0; i < this.getPinsCount(); i++) {
            if (this.isPinNotEmpty(i)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean isSplit();

    @Override
    public String toString() {
        return super.toString() + "\n"
                + "MultiPinWidget{" +
                "pins=" + Arrays.toString(pins) +
                ", pinsCount=" + pinsCount +
                '}';
    }

}
