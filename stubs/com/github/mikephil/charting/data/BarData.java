// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    /** Space between bar groups, in bar widths; 0 puts bar i of a single set at x index i. */
    private float mGroupSpace = 0f;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public float getGroupSpace() {
        return mGroupSpace;
    }
}
