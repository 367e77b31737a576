// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/** A y axis: its range, label entries (mEntries, computed by the axis renderer) and formatter. */
public class YAxis extends AxisBase {

    /**
     * Both enums list the same constants as the library's, so library code that switches on them
     * matches this stub.
     */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private YAxisValueFormatter mValueFormatter;
    private final DecimalFormat defaultFormat = new DecimalFormat("#.#");
    private float mZeroLineWidth = 1f;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    public float[] mEntries = new float[0];
    public int mEntryCount;

    public YAxis(AxisDependency axisDependency) {
        this.mAxisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    /**
     * Stored as given; the library converts the width from dp to pixels.
     */
    public void setZeroLineWidth(float width) {
        mZeroLineWidth = width;
    }

    /**
     * Only a lower bound of 2 is applied here; the library also caps the label count at 25.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void resetAxisMinValue() {
        mCustomAxisMin = false;
    }

    /** Sets the range from the data's, unless custom bounds were given. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (min == max) {
            min -= 1f;
            max += 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntryCount) {
            return "";
        }
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(mEntries[index], this);
        }
        return defaultFormat.format(mEntries[index]);
    }

    /**
     * Always true here; the library keeps a settable flag that only defaults to true.
     */
    public boolean isDrawTopYLabelEntryEnabled() {
        return true;
    }
}
