// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    @Override
    public boolean isDrawHighlightArrowEnabled() {
        return false;
    }

    /** Each x index holds one bar per data set plus the group space; half a bar of margin per side. */
    @Override
    protected void calcXRange() {
        int sets = mData.getDataSetCount();
        mXChartMin = -0.5f;
        mXChartMax = getXValCount() * (Math.max(sets, 1) + mData.getGroupSpace()) - 0.5f;
    }

    /** Bars grow from zero, so the range always includes it. */
    @Override
    protected float getDataYMin() {
        return Math.min(0f, super.getDataYMin());
    }

    @Override
    protected float getDataYMax() {
        return Math.max(0f, super.getDataYMax());
    }
}
