/*
 * Turns axis values into time labels: a value counts granularity units after startMillis and is
 * printed by a formatter from SuperGraphUtils. configure must run first; until then every label is
 * an empty string.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;

import com.zenbefen.android.model.enums.GraphPeriod;

/**
 * Formats axis values as times relative to a start timestamp.
 */
class TimeAxisFormatter implements com.zenbefen.charting.formatter.IAxisValueFormatter {

    private org.joda.time.format.DateTimeFormatter formatter;
    private long startMillis = 0;
    private long unitScale = 1000;

    void configure(Context context, GraphPeriod graphPeriod, long firstTimestamp) {
        this.formatter = SuperGraphUtils.createTimeFormatter(context, graphPeriod, true);
        this.unitScale = graphPeriod.granularity.scale;
        this.startMillis = firstTimestamp;
    }

    long getStartMillis() {
        return startMillis;
    }

    void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    @Override
    public String getFormattedValue(float value, com.zenbefen.charting.components.AxisBase axis) {
        if (formatter == null) {
            return "";
        } else {
            // For example, with unitScale 60000 a value of 2.5 prints startMillis + 150000, and
            // the cast drops any fraction of a millisecond.
            return formatter.print(startMillis + (long) (value * unitScale));
        }
    }
}
