/*
 * Model of a one-pin labelled value display that adds font size, text alignment, a value
 * formatting string and a read frequency to the colour and range it inherits. It starts at 4x1,
 * white, with frequency 1000, medium font and left alignment. copy brings these fields over only
 * from another LabeledValueDisplay. isChanged returns true as soon as one of them leaves its
 * default, and otherwise falls back to the parent's check.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;
import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;

public final class LabeledValueDisplay extends ColorRangedOnePinWidget implements GradientColorWidget, FrequencyWidget {

    private FontSize fontSize = FontSize.MEDIUM;
    private TextAlignment textAlignment = TextAlignment.LEFT;
    private String valueFormatting;
    private int frequency;
    /**
     * Transient, so it is not serialised, and copy does not carry it over.
     */
    private transient long lastRequestTS;

    public LabeledValueDisplay() {
        super(WidgetType.LABELED_VALUE_DISPLAY);
        setWidth(4);
        setHeight(1);
        setFrequency(1000);
        setColor(Color.WHITE);
    }

    @Override
    public void copy(Widget widget) {
        // The parent copy runs first for any widget type, and the display fields follow only for
        // the same class.
        super.copy(widget);
        if (widget instanceof LabeledValueDisplay) {
            LabeledValueDisplay labeledValueDisplay = (LabeledValueDisplay) widget;
            this.frequency = labeledValueDisplay.frequency;
            this.fontSize = labeledValueDisplay.fontSize;
            this.textAlignment = labeledValueDisplay.textAlignment;
            this.valueFormatting = labeledValueDisplay.valueFormatting;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000 || fontSize != FontSize.MEDIUM) {
            return true;
        }

        // Unlike Gauge, a non-empty formatting string counts as a change, while null and "" both
        // count as default.
        if (!TextUtils.isEmpty(valueFormatting)) {
            return true;
        }

        // Any alignment other than LEFT, the field's initial value, counts as a change.
        if (textAlignment != TextAlignment.LEFT) {
            return true;
        }

        return super.isChanged(project);
    }

    public String getValueFormatting() {
        return valueFormatting;
    }

    public void setValueFormatting(String valueFormatting) {
        this.valueFormatting = valueFormatting;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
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
