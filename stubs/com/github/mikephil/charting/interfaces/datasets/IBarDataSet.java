// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    /** Share of a bar slot left empty, 0..1. */
    float getBarSpace();

    int getHighLightAlpha();
}
