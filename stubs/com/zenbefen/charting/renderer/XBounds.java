// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.renderer;

import com.zenbefen.charting.data.ChartDataSet;
import com.zenbefen.charting.interfaces.dataprovider.LineDataProvider;
import com.zenbefen.charting.interfaces.datasets.IDataSet;

/** The range of entry indices of a data set inside the visible x range. */
public class XBounds {

    /** First visible entry index. */
    public int min;
    /** Last visible entry index. */
    public int max;
    /** max - min. */
    public int range;

    public void set(LineDataProvider chart, IDataSet<?> dataSet) {
        float low = chart.getLowestVisibleX();
        float high = chart.getHighestVisibleX();
        int from = dataSet.getEntryIndex(low, Float.NaN, ChartDataSet.Rounding.DOWN);
        int to = dataSet.getEntryIndex(high, Float.NaN, ChartDataSet.Rounding.UP);
        min = Math.max(from, 0);
        max = to < 0 ? dataSet.getEntryCount() - 1 : to;
        range = Math.max(max - min, 0);
    }
}
