// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Entries in ascending x index order, with the settings common to line and bar sets. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected final List<T> mYVals;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private boolean mVisible = true;
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> yVals, String label) {
        this.mYVals = yVals == null ? new ArrayList<T>() : yVals;
        this.mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    /** The entry at xIndex, or else the closest one before it; null when there is none. */
    @Override
    public T getEntryForXIndex(int xIndex) {
        T found = null;
        for (T e : mYVals) {
            if (e.getXIndex() > xIndex) {
                break;
            }
            found = e;
        }
        return found;
    }

    /**
     * Recomputed over all entries on each call, so an empty set gives Float.MAX_VALUE here; the
     * library returns a value it caches when the set is built or told its data changed.
     */
    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mYVals) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mYVals) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    /**
     * Stored only: no renderer here draws value text, while the library draws values when this is
     * set.
     */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }
}
