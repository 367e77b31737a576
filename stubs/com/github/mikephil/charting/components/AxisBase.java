// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;
import android.graphics.Color;

/** Line, grid and label switches shared by both axes. */
public abstract class AxisBase extends ComponentBase {

    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = 1f;
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = 1f;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private DashPathEffect mGridDashPathEffect = null;

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /**
     * The width is kept as given, whereas the library converts it from dp to pixels; the same
     * holds for setAxisLineWidth.
     */
    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /**
     * This is always null, because the stub has no enableGridDashedLine, the library call that
     * sets the dash effect.
     */
    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }
}
