// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private float mBarSpace = 0.15f;
    private int mHighLightAlpha = 120;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    @Override
    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }
}
