/*
 * Models a three-pin color controller that has a write frequency and split and send-on-release
 * options. Construction sets a 4 by 3 size, the given color marked as chosen, a frequency of 100,
 * and bounds from 0 to 255 for each of the three pins. Copy, isChanged and clear extend the parent
 * versions, and clear restores the default color.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * Model of RGB widget. Contains information about: red, green, blue 3 values
 */
public final class RGB extends ColorMultiPinWidget implements WriteFrequencyWidget {

    /**
     * An ARGB value with full alpha; clear also restores it.
     */
    public static final int DEFAULT_COLOR = 0xFF24C48E;

    public static final int PINS_COUNT = 3;

    private int frequency;

    private boolean splitMode = true;
    private boolean sendOnReleaseOn = true;

    public RGB() {
        this(DEFAULT_COLOR);
    }

    /**
     * Constructor
     */
    public RGB(int color) {
        super(WidgetType.RGB, PINS_COUNT);

        setWidth(4);
        setHeight(3);

        //colors
        setColor(color);
        // The color counts as explicitly set, even when it equals DEFAULT_COLOR.
        setDefaultColor(false);

        setFrequency(100);
        // Pin indexes 0 to 2 correspond to PINS_COUNT of 3, and each pin gets the range 0 to 255.
        setPinMin(0, DEFAULT_MIN);
        setPinMax(0, DEFAULT_MAX);
        setPinMin(1, DEFAULT_MIN);
        setPinMax(1, DEFAULT_MAX);
        setPinMin(2, DEFAULT_MIN);
        setPinMax(2, DEFAULT_MAX);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof RGB) {
            RGB srcRGB = (RGB) src;
            this.splitMode = srcRGB.splitMode;
            this.sendOnReleaseOn = srcRGB.sendOnReleaseOn;
            this.frequency = srcRGB.frequency;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Both flags default to true, so turning either one off counts as a change. Frequency is
        // not compared.
        if (!splitMode || !sendOnReleaseOn) {
            return true;
        }

        return super.isChanged(project);
    }

    /**
     * Left empty, so the hardware model has no effect on this widget.
     */
    @Override
    public void initTargetModel(HardwareModel hardwareModel) {
    }

    @Override
    public void clear() {
        super.clear();
        // Runs after the parent's clear and sets DEFAULT_COLOR again; the default-color flag is
        // left as it is.
        setColor(DEFAULT_COLOR);
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public boolean isSendOnReleaseOn() {
        return sendOnReleaseOn;
    }

    public void setSendOnReleaseOn(boolean sendOnReleaseOn) {
        this.sendOnReleaseOn = sendOnReleaseOn;
    }

    @Override
    public boolean isSplit() {
        return splitMode;
    }

    public void setSplit(boolean split) {
        this.splitMode = split;
    }
}
