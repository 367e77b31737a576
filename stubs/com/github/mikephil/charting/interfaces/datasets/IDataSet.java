// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

/** What the chart and renderers read from any data set. */
public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    T getEntryForXIndex(int xIndex);

    float getYMin();

    float getYMax();

    boolean isVisible();

    void setVisible(boolean visible);

    int getColor();

    int getHighLightColor();

    YAxis.AxisDependency getAxisDependency();
}
