// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    float getHighlightLineWidth();

    /** NaN when the set has no entry at xIndex. */
    float getYValForXIndex(int xIndex);

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    float getLineWidth();
}
