/*
 * Extends a colored, ranged one-pin widget with a font size, an optional formatting string and a
 * polling interval, and takes part in gradient coloring. The constructor sets the interval to 1000
 * ms. isChanged treats that interval, MEDIUM font and empty formatting as the defaults.
 */
package com.zenbefen.android.model.widget.displays;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * Shows its pin's value, read every frequency milliseconds (or pushed), with optional formatting.
 */
public class ValueDisplay extends ColorRangedOnePinWidget implements GradientColorWidget, FrequencyWidget {

    private FontSize fontSize = FontSize.MEDIUM;
    private String valueFormatting;
    private int frequency;
    /**
     * Runtime only: transient, so it is neither serialized nor copied.
     */
    private transient long lastRequestTS;

    public ValueDisplay() {
        super(WidgetType.DIGIT4_DISPLAY);
        // 1000 ms is the baseline isChanged compares against; copy later overwrites it with the
        // source's interval.
        setFrequency(1000);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof ValueDisplay) {
            ValueDisplay srcDisplay = (ValueDisplay) src;
            this.fontSize = srcDisplay.fontSize;
            this.valueFormatting = srcDisplay.valueFormatting;
            this.frequency = srcDisplay.frequency;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // TextUtils.isEmpty treats both null and "" as no formatting, so either keeps the widget
        // unchanged.
        if (frequency != 1000 || fontSize != FontSize.MEDIUM || !TextUtils.isEmpty(valueFormatting)) {
            return true;
        }
        return super.isChanged(project);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public String getValueFormatting() {
        return valueFormatting;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }
}
