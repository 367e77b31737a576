/*
 * Adds a polling interval to a colored one-pin LED; the default 0 means values are pushed rather
 * than requested.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * LED whose brightness (0..255) is its pin value.
 */
public class Led extends ColorOnePinWidget implements FrequencyWidget {

    private int frequency;
    /**
     * Transient, so Gson neither writes nor reads it and copy does not take it over; it holds when
     * the last read was requested.
     */
    private transient long lastRequestTS;

    public Led() {
        super(WidgetType.LED);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof Led) {
            this.frequency = ((Led) src).frequency;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Any polling interval other than 0 counts as a change.
        if (frequency != 0) {
            return true;
        }
        return super.isChanged(project);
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
