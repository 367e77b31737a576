/*
 * Model of a gauge display on one pin, adding font size, a value formatting string and a read
 * frequency to the colour and range it inherits. It starts at 4x3 cells, white, with frequency
 * 1000. copy takes the gauge fields only from another Gauge. isChanged reports a change when
 * frequency or font size leaves its default.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Gauge extends ColorRangedOnePinWidget implements GradientColorWidget, FrequencyWidget {

    /**
     * The constructor uses these as the starting size.
     */
    public static final int MIN_HEIGHT = 3;
    public static final int MIN_WIDTH = 4;

    private FontSize fontSize = FontSize.MEDIUM;
    private String valueFormatting;
    private int frequency;
    /**
     * Transient, so it is left out of serialisation and only passes through the FrequencyWidget
     * accessors.
     */
    private transient long lastRequestTS;

    public Gauge() {
        super(WidgetType.GAUGE);
        setWidth(MIN_WIDTH);
        setHeight(MIN_HEIGHT);
        setFrequency(1000);
        setColor(Color.WHITE);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof Gauge) {
            Gauge gauge = (Gauge) widget;
            // lastRequestTS is not copied, so the target keeps its own request time.
            this.frequency = gauge.frequency;
            this.valueFormatting = gauge.valueFormatting;
            this.fontSize = gauge.fontSize;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // valueFormatting is not tested, so setting only a format string is not reported as a
        // change by this override.
        if (frequency != 1000 || fontSize != FontSize.MEDIUM) {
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

    public void setValueFormatting(String valueFormatting) {
        this.valueFormatting = valueFormatting;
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
