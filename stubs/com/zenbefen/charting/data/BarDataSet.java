// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.data;

import android.graphics.Color;

import com.zenbefen.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends ChartDataSet<BarEntry> implements IBarDataSet {

    private float barBorderWidth = 0f;
    private int barBorderColor = Color.BLACK;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** Sets the colour with alpha (0..255) replacing its own. */
    public void setColorWithAlpha(int color, int alpha) {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void setBorderWidth(float width) {
        barBorderWidth = width;
    }

    @Override
    public float getBarBorderWidth() {
        return barBorderWidth;
    }

    @Override
    public int getBarBorderColor() {
        return barBorderColor;
    }
}
