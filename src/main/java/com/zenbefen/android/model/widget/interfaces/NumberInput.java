/*
 * Holds the settings of a single-pin numeric input widget: suffix, step, loop flag and font size,
 * added to the color and range kept by the parent. A step can arrive as a property string through
 * updateProperty. copy takes over all four settings. isChanged reports any of them differing from
 * its initial value before asking the parent.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

/**
 * Number Input widget representation class.
 */
public class NumberInput extends ColorRangedOnePinWidget {

    //settings
    private String suffix;
    /**
     * 1.0 is the baseline step that isChanged compares against.
     */
    private float step = 1.0f;
    private boolean isLoopOn = false;
    /**
     * This widget's font baseline is SMALL, which isChanged checks against.
     */
    private FontSize fontSize = FontSize.SMALL;

    public NumberInput() {
        super(WidgetType.NUMBER_INPUT);
        setWidth(4);
        setHeight(1);
    }

    @Override
    public void updateProperty(String property, String updateValue) {
        super.updateProperty(property, updateValue);

        if ("step".equals(property)) {
            // The current step is passed to NumberParser as the default, so a step string that
            // doesn't parse leaves the step as it was.
            this.step = NumberParser.parseFloat(updateValue, step);
        }
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof NumberInput) {
            NumberInput ni = (NumberInput) widget;
            this.suffix = ni.suffix;
            this.step = ni.step;
            this.isLoopOn = ni.isLoopOn;
            this.fontSize = ni.fontSize;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // A larger font, looping turned on, a non-empty suffix or any step other than 1.0 counts
        // as changed, e.g. a step of 0.5 returns true.
        if (fontSize != FontSize.SMALL || isLoopOn) {
            return true;
        } else if (!TextUtils.isEmpty(suffix)) {
            return true;
        } else if (Float.compare(step, 1.0f) != 0) {
            return true;
        }
        return super.isChanged(project);
    }

    /* Getters & Setters */

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public boolean isLoopOn() {
        return isLoopOn;
    }

    public void setLoopOn(boolean loopOn) {
        isLoopOn = loopOn;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }
}
