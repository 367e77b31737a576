// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.highlight;

import com.zenbefen.charting.components.YAxis;

/** A selected entry: its values, its pixel position, where to draw it and which set it is in. */
public class Highlight {

    private final float x;
    private final float y;
    private final float xPx;
    private final float yPx;
    private final int dataSetIndex;
    private final YAxis.AxisAlignment axis;
    private int dataIndex = -1;
    private float drawX;
    private float drawY;

    public Highlight(float x, float y, float xPx, float yPx, int dataSetIndex, YAxis.AxisAlignment axis) {
        this.x = x;
        this.y = y;
        this.xPx = xPx;
        this.yPx = yPx;
        this.dataSetIndex = dataSetIndex;
        this.axis = axis;
        this.drawX = xPx;
        this.drawY = yPx;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public YAxis.AxisAlignment getAxis() {
        return axis;
    }

    /** The index of the line or bar data in the combined chart data. */
    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDraw(float x, float y) {
        this.drawX = x;
        this.drawY = y;
    }

    public float getDrawX() {
        return drawX;
    }

}
