// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.data;

import com.zenbefen.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** A list of data sets of one kind and their common x and y range. */
public abstract class DataSetGroup<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets = new ArrayList<>();
    private float xMin = Float.MAX_VALUE;
    private float xMax = -Float.MAX_VALUE;
    private float yMin = Float.MAX_VALUE;
    private float yMax = -Float.MAX_VALUE;

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
        notifyDataChanged();
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return false;
        }
        dataSets.remove(index);
        notifyDataChanged();
        return true;
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public int getIndexOfDataSet(T dataSet) {
        return dataSets.indexOf(dataSet);
    }

    /** Recomputes the range from the sets that have entries. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T set : dataSets) {
            if (set.getEntryCount() > 0) {
                xMin = Math.min(xMin, set.getXMin());
                xMax = Math.max(xMax, set.getXMax());
                yMin = Math.min(yMin, set.getYMin());
                yMax = Math.max(yMax, set.getYMax());
            }
        }
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
