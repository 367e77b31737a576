// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.buffer;

import com.zenbefen.charting.data.BarEntry;
import com.zenbefen.charting.interfaces.datasets.IBarDataSet;

/** Bar rectangles in value units: left, top, right, bottom per bar. */
public class BarBuffer {

    public float[] buffer;
    private int index = 0;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private int dataSetIndex = 0;
    private boolean inverted = false;
    private float barWidth = 1f;

    public BarBuffer(int size) {
        this.buffer = new float[size];
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int dataSetIndex) {
        this.dataSetIndex = dataSetIndex;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Counts the floats written by the last feed; the library's size() gives the array length.
     */
    public int size() {
        return index;
    }

    public void feed(IBarDataSet data) {
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        if (buffer.length < count * 4) {
            buffer = new float[count * 4];
        }
        index = 0;
        float halfWidth = barWidth / 2f;
        for (int i = 0; i < count; i++) {
            // Each entry gives one rectangle from its y; the library gives stacked entries one
            // rectangle per segment.
            BarEntry e = data.getEntryForIndex(i);
            float y = e.getY() * phaseY;
            float top = y >= 0 ? y : 0;
            float bottom = y <= 0 ? y : 0;
            if (inverted) {
                float swap = top;
                top = bottom;
                bottom = swap;
            }
            buffer[index++] = e.getX() - halfWidth;
            buffer[index++] = top;
            buffer[index++] = e.getX() + halfWidth;
            buffer[index++] = bottom;
        }
    }
}
