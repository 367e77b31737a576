// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The x labels (one per x index) and the data sets drawn over them. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<String> mXVals;
    private final List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.mXVals = xVals == null ? new ArrayList<String>() : xVals;
        this.mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public ChartData(String[] xVals, List<T> dataSets) {
        this(Arrays.asList(xVals), dataSets);
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    /** Total entry count over all sets. */
    public int getYValCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) {
                min = Math.min(min, set.getYMin());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) {
                max = Math.max(max, set.getYMax());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
