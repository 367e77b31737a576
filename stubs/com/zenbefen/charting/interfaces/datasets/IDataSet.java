// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.interfaces.datasets;

import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.data.ChartDataSet;
import com.zenbefen.charting.data.Entry;

/** What the chart and renderers read from any data set. */
public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    int getEntryIndex(float xValue, float closestToY, ChartDataSet.Rounding rounding);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    boolean isVisible();

    void setVisible(boolean visible);

    int getColor();

    YAxis.AxisAlignment getAxisDependency();

    YAxis.AxisAlignment getAxisAlignment();

    void notifyDataSetChanged();
}
