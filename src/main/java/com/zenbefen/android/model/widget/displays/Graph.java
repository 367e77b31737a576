/*
 * Model of a graph display on one pin that keeps an in-memory GraphData set alongside a bar flag
 * and a read frequency. clear resets the parent state, then empties the data set. copy takes only
 * isBar and frequency from another Graph, so the target's data set and request time stay as they
 * were.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.GraphData;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Graph extends ColorRangedOnePinWidget implements FrequencyWidget {

    private boolean isBar = true;
    private int frequency;
    private transient long lastRequestTS;
    /**
     * Transient, so it is not serialised and lives only in memory until clear empties it.
     */
    private transient GraphData dataSet;

    public Graph() {
        super(WidgetType.GRAPH);
        setWidth(8);
        setHeight(2);
        setFrequency(1000);
        setColor(Color.WHITE);
        dataSet = new GraphData();
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof Graph) {
            Graph graph = (Graph) widget;
            this.isBar = graph.isBar;
            this.frequency = graph.frequency;
        }
    }

    @Override
    public void clear() {
        super.clear();
        dataSet.clear();
    }

    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000) {
            return true;
        }

        // Only a bar graph with range mapping off falls back to the parent check. Otherwise the
        // result is always true; for example, isBar false returns true even with every other field
        // at its default.
        if (isBar && !isRangeMappingOn()) {
            return super.isChanged(project);
        }

        return true;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

    public GraphData getDataSet() {
        return dataSet;
    }

    public boolean isBar() {
        return isBar;
    }

    public void setIsBar(boolean isBar) {
        this.isBar = isBar;
    }
}
