// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.data;

/** A value at an x index. */
public class Entry {

    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        this.mVal = val;
        this.mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
