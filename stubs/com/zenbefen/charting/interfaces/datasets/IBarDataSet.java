// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.interfaces.datasets;

import com.zenbefen.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    float getBarBorderWidth();

    int getBarBorderColor();
}
