// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A horizontal or vertical marker line at a value, with an optional label. */
public class LimitLine extends ComponentBase {

    private final float mLimit;
    private final String mLabel;
    private int mLineColor = Color.RED;
    private float mLineWidth = 2f;

    public LimitLine(float limit, String label) {
        this.mLimit = limit;
        this.mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
