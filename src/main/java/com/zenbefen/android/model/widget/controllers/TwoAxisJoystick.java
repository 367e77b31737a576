package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * Joystick with an x and a y axis: two pins (split), or both values in one pin (merged, pin 0).
 * With auto return it springs back to the centre; portrait lock keeps the axes when the phone
 * rotates.
 */
public class TwoAxisJoystick extends ColorMultiPinWidget implements WriteFrequencyWidget {

    private boolean split = true;
    private boolean autoReturnOn = true;
    private boolean portraitLocked;
    private int frequency = 100;

    public TwoAxisJoystick() {
        super(WidgetType.TWO_AXIS_JOYSTICK, 2);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof TwoAxisJoystick) {
            TwoAxisJoystick srcJoystick = (TwoAxisJoystick) src;
            this.split = srcJoystick.split;
            this.autoReturnOn = srcJoystick.autoReturnOn;
            this.portraitLocked = srcJoystick.portraitLocked;
            this.frequency = srcJoystick.frequency;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (!split || !autoReturnOn || portraitLocked || frequency != 100) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public boolean isSplit() {
        return split;
    }

    public boolean isAutoReturnOn() {
        return autoReturnOn;
    }

    public boolean isPortraitLocked() {
        return portraitLocked;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
