// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.data;

import com.zenbefen.charting.interfaces.datasets.IBarDataSet;

public class BarData extends DataSetGroup<IBarDataSet> {

    private float barWidth = 0.85f;

    /** Bar width in x units. */
    public float getBarWidth() {
        return barWidth;
    }
}
