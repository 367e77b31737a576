/*
 * Model of a one-pin level display that adds an axis-flip flag and a read frequency to the colour
 * and range it inherits. The package-private constructor takes the widget type and sets only the
 * frequency, so code in this package can reuse the class under another type and size. The public
 * constructor uses LEVEL_DISPLAY at 3x1.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;

public class LevelDisplay extends ColorRangedOnePinWidget implements GradientColorWidget, FrequencyWidget {

    private boolean isAxisFlipOn = false;
    private int frequency;
    private transient long lastRequestTS;

    /**
     * Leaves width and height to the caller and sets only the frequency default.
     */
    LevelDisplay(WidgetType type) {
        super(type);
        setFrequency(1000);
    }

    public LevelDisplay() {
        this(WidgetType.LEVEL_DISPLAY);
        setWidth(3);
        setHeight(1);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        // Only frequency and the flip flag are copied, from any LevelDisplay including a subclass,
        // while lastRequestTS stays with the target.
        if (widget instanceof LevelDisplay) {
            LevelDisplay levelDisplay = (LevelDisplay) widget;
            this.frequency = levelDisplay.frequency;
            this.isAxisFlipOn = levelDisplay.isAxisFlipOn;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000) {
            return true;
        }

        // A flipped axis alone counts as a change, even with frequency at 1000.
        if (isAxisFlipOn) {
            return true;
        }

        return super.isChanged(project);
    }

    public boolean isAxisFlipOn() {
        return isAxisFlipOn;
    }

    public void setAxisFlipOn(boolean isAxisFlipOn) {
        this.isAxisFlipOn = isAxisFlipOn;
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
