// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float mLineWidth = 1f;
    private float mCircleRadius = 4f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private float mHighlightLineWidth = 0.5f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Stored as given; the library clamps the width to 0.2 to 10 dp and converts it to pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Stored as given; the library converts the radius from dp to pixels.
     */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    @Override
    public float getYValForXIndex(int xIndex) {
        Entry e = getEntryForXIndex(xIndex);
        return e != null && e.getXIndex() == xIndex ? e.getVal() : Float.NaN;
    }
}
