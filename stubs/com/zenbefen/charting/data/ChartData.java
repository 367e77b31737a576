// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The line data and the bar data shown together; data index = position in that order. */
public class ChartData {

    private LineData lineData;
    private BarData barData;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public void setData(LineData data) {
        lineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        barData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    /**
     * Only line and bar data are gathered; the library's combined data also appends scatter,
     * candle and bubble data, so its indexes and counts reach further.
     */
    private List<DataSetGroup<?>> getAllData() {
        List<DataSetGroup<?>> all = new ArrayList<>();
        if (lineData != null) {
            all.add(lineData);
        }
        if (barData != null) {
            all.add(barData);
        }
        return all;
    }

    public int getDataIndex(LineData data) {
        return getAllData().indexOf(data);
    }

    public int getDataIndex(BarData data) {
        return getAllData().indexOf(data);
    }

    public int getDataSetCount() {
        int count = 0;
        for (DataSetGroup<?> data : getAllData()) {
            count += data.getDataSetCount();
        }
        return count;
    }

    public int getEntryCount() {
        int count = 0;
        for (DataSetGroup<?> data : getAllData()) {
            count += data.getEntryCount();
        }
        return count;
    }

    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (DataSetGroup<?> data : getAllData()) {
            data.notifyDataChanged();
            if (data.getEntryCount() > 0) {
                xMin = Math.min(xMin, data.getXMin());
                xMax = Math.max(xMax, data.getXMax());
                yMin = Math.min(yMin, data.getYMin());
                yMax = Math.max(yMax, data.getYMax());
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 0f;
            yMin = 0f;
            yMax = 0f;
        }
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
