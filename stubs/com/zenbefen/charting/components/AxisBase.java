// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.components;

import com.zenbefen.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its range (custom or from the data), its label entries (computed by its renderer) and
 * formatter, limit lines and drawing switches.
 */
public abstract class AxisBase extends ComponentBase {

    /** Label values; filled by the axis renderer. */
    public float[] entries = new float[0];
    /** Label values moved to the middle of their interval, when centring is on. */
    public float[] centeredEntries = new float[0];
    public int entryCount;

    private IAxisValueFormatter valueFormatter;
    private final DecimalFormat defaultFormat = new DecimalFormat("#.#");
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean granularityEnabled = false;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private boolean customAxisMin = false;
    private boolean customAxisMax = false;
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** With granularity on, label steps are whole units. */
    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(count, 25));
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return false;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= entryCount) {
            return "";
        }
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(entries[index], this);
        }
        return defaultFormat.format(entries[index]);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public void resetAxisMaximum() {
        customAxisMax = false;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Takes the data's range for the bounds that were not set. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        if (min == max) {
            max = min + 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
    }
}
