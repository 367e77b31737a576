// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.highlight;

/** Marks the entry at an x index of one data set. */
public class Highlight {

    private final int mXIndex;
    private final int mDataSetIndex;
    private final int mStackIndex;
    private final Range mRange;

    public Highlight(int xIndex, int dataSetIndex) {
        this(xIndex, dataSetIndex, -1, null);
    }

    public Highlight(int xIndex, int dataSetIndex, int stackIndex, Range range) {
        this.mXIndex = xIndex;
        this.mDataSetIndex = dataSetIndex;
        this.mStackIndex = stackIndex;
        this.mRange = range;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /** -1 when the bar is not stacked. */
    public int getStackIndex() {
        return mStackIndex;
    }

    public Range getRange() {
        return mRange;
    }
}
