package com.zenbefen.android.model.additional;

/**
 * One stored point of a history graph: the value and its timestamp in milliseconds.
 */
public class GraphValue {

    public final float value;
    public final long ts;

    public GraphValue(float value, long ts) {
        this.value = value;
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "GraphValue{value=" + value + ", ts=" + ts + '}';
    }
}
