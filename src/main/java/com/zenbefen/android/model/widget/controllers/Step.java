/*
 * Models a one-pin ranged stepper that moves by a float step, with arrow, loop and send-step
 * options and a write frequency that starts at 100. The package-private constructor sets a white
 * color for any type it is given. The public constructor adds the STEP type and a 4 by 1 size.
 * Copy, isChanged and updateProperty call the parent first and then handle these fields.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.util.NumberParser;

public class Step extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    /**
     * Set to false here and again in both constructors.
     */
    private boolean isSendStep = false;

    private float step = 1f;
    private boolean isArrowsOn;
    private boolean isLoopOn;

    private int frequency = 100;

    /**
     * Package-private, so only classes in this package can build a Step with another widget type.
     */
    Step(WidgetType widgetType) {
        super(widgetType);
        setColor(Color.WHITE);
        isSendStep = false;
    }

    /**
     * @see Widget#Widget(WidgetType)
     */
    public Step() {
        this(WidgetType.STEP);

        setWidth(4);
        // Replaces the size that comes from the STEP type.
        setHeight(1);

        isSendStep = false;
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof Step) {
            Step srcStep = (Step) src;
            this.step = srcStep.step;
            this.isArrowsOn = srcStep.isArrowsOn;
            this.isLoopOn = srcStep.isLoopOn;
            this.isSendStep = srcStep.isSendStep;
            this.frequency = srcStep.frequency;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // The defaults are arrows, loop and send-step off, a frequency of 100 and a step of 1. Any
        // difference counts as a change.
        if (isArrowsOn || isLoopOn || isSendStep) {
            return true;
        }

        if (frequency != 100 || Float.compare(step, 1) != 0) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        if ("step".equals(property)) {
            // Passes the current step as NumberParser's fallback, where Button passes fixed
            // defaults instead.
            step = NumberParser.parseFloat(value, step);
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public boolean isSendStep() {
        return isSendStep;
    }

    public void setSendStep(boolean sendStep) {
        isSendStep = sendStep;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public boolean isArrowsOn() {
        return isArrowsOn;
    }

    public void setArrowsOn(boolean arrowsOn) {
        isArrowsOn = arrowsOn;
    }

    public boolean isLoopOn() {
        return isLoopOn;
    }

    public void setLoopOn(boolean loopOn) {
        isLoopOn = loopOn;
    }

}
