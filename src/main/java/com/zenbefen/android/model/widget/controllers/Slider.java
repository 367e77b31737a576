/*
 * Models a one-pin ranged slider with a write frequency, send-on-release, a shown value and a
 * limited number of fraction digits. The protected constructor sets a white color and a frequency
 * of 100 for whatever type it is given. The public constructor supplies the slider type and a 4 by
 * 1 size. updateProperty accepts maximumFractionDigits only within 0 to 5.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.util.NumberParser;

/**
 * Model of Slider widget
 */
public class Slider extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    private int frequency;
    private boolean sendOnReleaseOn = true;

    private int maximumFractionDigits = NO_FRACTION;

    private boolean showValueOn = true;

    /**
     * Subclasses can pass their own widget type. The size then stays at that type's default.
     */
    protected Slider(WidgetType widgetType) {
        super(widgetType);
        setColor(Color.WHITE);
        setFrequency(100);
    }

    /**
     * @see Widget#Widget(WidgetType)
     */
    public Slider() {
        this(WidgetType.SLIDER);

        setWidth(4);
        // Replaces the size that comes from the SLIDER type.
        setHeight(1);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof Slider) {
            Slider srcSlider = (Slider) src;
            sendOnReleaseOn = srcSlider.sendOnReleaseOn;
            frequency = srcSlider.frequency;

            maximumFractionDigits = srcSlider.maximumFractionDigits;

            showValueOn = srcSlider.showValueOn;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Turning off send-on-release, turning on range mapping from the parent, or hiding the
        // value each counts as a change. Frequency is not compared.
        if (!isSendOnReleaseOn() || isRangeMappingOn() || !showValueOn) {
            return true;
        }

        if (maximumFractionDigits != NO_FRACTION) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);
        if ("maximumFractionDigits".equals(property)) {
            // NumberParser gets 0 as the fallback. A result outside 0 to 5, such as 7 or -1,
            // leaves the current digit count unchanged.
            final int newDigits = NumberParser.parseInt(value, NO_FRACTION);
            if (newDigits >= NO_FRACTION && newDigits <= MAX_FRACTION) {
                maximumFractionDigits = newDigits;
            }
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

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    /**
     * This setter does not apply the 0 to 5 range that updateProperty checks.
     */
    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }

    public boolean isSendOnReleaseOn() {
        return sendOnReleaseOn;
    }

    public void setSendOnReleaseOn(boolean sendOnReleaseOn) {
        this.sendOnReleaseOn = sendOnReleaseOn;
    }

    public boolean isShowValueOn() {
        return showValueOn;
    }

    public void setShowValueOn(boolean showValueOn) {
        this.showValueOn = showValueOn;
    }
}
