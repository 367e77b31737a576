/*
 * Model of a history graph over four pins. It holds y-axis bounds, a legend flag, an auto-scaling
 * flag, a time period and per-pin lists of GraphValue points. The point lists and a raw byte array
 * are transient, so they exist only in memory. Callers fill the lists with putGraphData by index,
 * read them with getGraphData and drop them all with clearGraphData. copy carries over only the
 * display settings. clear resets the parent state and the string value but leaves the point lists
 * and bytes in place.
 */
package com.zenbefen.android.model.widget.displays;

import android.util.SparseArray;

import com.zenbefen.android.model.additional.GraphValue;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;

public final class HistoryGraph extends MultiPinWidget {

    public static final int PINS_COUNT = 4;
    public static final String NO_DATA = "no_data";

    private boolean showLegends = false;
    private float min = 0;
    private float max = 255;
    private boolean autoYCoords = true;

    private String value;
    /**
     * Keyed by int index. getGraphData returns null for an index never put, and for any index
     * after clearGraphData.
     */
    private final transient SparseArray<ArrayList<GraphValue>> graphDataArray = new SparseArray<>();

    private GraphPeriod period = GraphPeriod.DAY;

    private transient byte[] data;

    public HistoryGraph() {
        // Uses the LOGGER widget type with PINS_COUNT, four, pins.
        super(WidgetType.LOGGER, PINS_COUNT);
        setWidth(8);
        setHeight(3);
        enablePinsTransparency();
        autoYCoords = true;
    }

    @Override
    public void copy(Widget widget) {
        // Only period, legends, bounds and the auto flag are copied, and only from another
        // HistoryGraph. The target's value, point lists and bytes stay as they were.
        super.copy(widget);
        if (widget instanceof HistoryGraph) {
            HistoryGraph graph = (HistoryGraph) widget;
            this.period = graph.period;
            this.showLegends = graph.showLegends;
            this.min = graph.min;
            this.max = graph.max;
            this.autoYCoords = graph.autoYCoords;
        }
    }

    @Override
    public void clear() {
        super.clear();
        value = null;
    }

    @Override
    public void updateProperty(String property, String data) {
        super.updateProperty(property, data);

        // Only "min" and "max" change the y-axis bounds here, and other properties reach the
        // parent alone.
        if ("min".equals(property)) {
            min = NumberParser.parseFloat(data, min);
        } else if ("max".equals(property)) {
            max = NumberParser.parseFloat(data, max);
        }
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public boolean isAutoYCoords() {
        return autoYCoords;
    }

    public void setAutoYCoords(boolean autoYCoords) {
        this.autoYCoords = autoYCoords;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public GraphPeriod getPeriod() {
        return period;
    }

    public void setPeriod(GraphPeriod period) {
        this.period = period;
    }

    public boolean isShowLegends() {
        return showLegends;
    }

    public void setShowLegends(boolean showLegends) {
        this.showLegends = showLegends;
    }

    public void clearGraphData() {
        graphDataArray.clear();
    }

    public void putGraphData(int index, ArrayList<GraphValue> data) {
        graphDataArray.put(index, data);
    }

    public ArrayList<GraphValue> getGraphData(int index) {
        return graphDataArray.get(index);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Returns true in every state, unlike LCD, which ties this to its mode.
     */
    @Override
    public boolean isSplit() {
        return true;
    }

}
