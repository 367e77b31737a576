// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.data;

import android.graphics.Color;

import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Entries in ascending x order, with the settings common to line and bar sets. */
public abstract class ChartDataSet<T extends Entry> implements IDataSet<T> {

    /** Which entry getEntryIndex picks when no entry sits exactly at the x value. */
    public enum Rounding {
        UP, DOWN, CLOSEST
    }

    private final List<T> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private boolean visible = true;
    private boolean drawValues = true;
    private YAxis.AxisAlignment axisDependency = YAxis.AxisAlignment.LEFT;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public ChartDataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
        calcMinMax();
    }

    private void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public String getLabel() {
        return label;
    }

    public List<T> getValues() {
        return values;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    /** Binary search over x; -1 when the set is empty. */
    @Override
    public int getEntryIndex(float xValue, float closestToY, Rounding rounding) {
        if (values.isEmpty()) {
            return -1;
        }
        // closestToY is never read, so among entries sharing an x the lowest index wins; the
        // library uses it to pick the one whose y is nearest.
        int low = 0;
        int high = values.size() - 1;
        while (low < high) {
            int mid = (low + high) / 2;
            if (values.get(mid).getX() < xValue) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        // low is the first entry at or after xValue (or the last entry).
        if (values.get(low).getX() == xValue) {
            return low;
        }
        int before = values.get(low).getX() > xValue ? low - 1 : low;
        int after = values.get(low).getX() > xValue ? low : -1;
        // UP and DOWN give -1 when no entry lies on that side of xValue, e.g. DOWN with xValue
        // below the first x; the library keeps the nearest index instead and returns -1 only for
        // an empty set.
        if (rounding == Rounding.UP) {
            return after;
        }
        if (rounding == Rounding.DOWN || after == -1) {
            return before;
        }
        if (before < 0) {
            return after;
        }
        float distBefore = xValue - values.get(before).getX();
        float distAfter = values.get(after).getX() - xValue;
        return distBefore <= distAfter ? before : after;
    }

    public void addEntry(T entry) {
        values.add(entry);
        xMin = Math.min(xMin, entry.getX());
        xMax = Math.max(xMax, entry.getX());
        yMin = Math.min(yMin, entry.getY());
        yMax = Math.max(yMax, entry.getY());
    }

    public boolean removeEntry(T entry) {
        boolean removed = values.remove(entry);
        if (removed) {
            calcMinMax();
        }
        return removed;
    }

    @Override
    public void notifyDataSetChanged() {
        calcMinMax();
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setAxisDependency(YAxis.AxisAlignment axisDependency) {
        this.axisDependency = axisDependency;
    }

    @Override
    public YAxis.AxisAlignment getAxisDependency() {
        return axisDependency;
    }

    @Override
    public YAxis.AxisAlignment getAxisAlignment() {
        return axisDependency;
    }
}
