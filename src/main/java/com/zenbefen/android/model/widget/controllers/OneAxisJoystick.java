/*
 * Adds orientation, auto return and write throttling to a ranged one-pin control. copy takes all
 * three from another joystick, and isChanged reports true once any of them leaves its default.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * Joystick moving along one axis (horizontal or vertical), writing its position in min..max to
 * one pin; with auto return it springs back to the centre when released.
 */
public class OneAxisJoystick extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    private boolean isHorizontal;
    private boolean autoReturn = true;
    /**
     * Write interval in milliseconds; 100 is the default that isChanged compares against.
     */
    private int frequency = 100;

    public OneAxisJoystick() {
        super(WidgetType.ONE_AXIS_JOYSTICK);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof OneAxisJoystick) {
            OneAxisJoystick srcJoystick = (OneAxisJoystick) src;
            this.isHorizontal = srcJoystick.isHorizontal;
            this.autoReturn = srcJoystick.autoReturn;
            this.frequency = srcJoystick.frequency;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Defaults are vertical, auto return on and 100 ms; any other value marks the widget
        // changed without asking the superclass.
        if (isHorizontal || !autoReturn || frequency != 100) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public boolean isAutoReturn() {
        return autoReturn;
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
