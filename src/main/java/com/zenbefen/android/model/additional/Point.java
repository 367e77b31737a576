package com.zenbefen.android.model.additional;

/**
 * One point of a live graph: the value as received, the value mapped to the graph's range, and
 * the time it arrived in milliseconds.
 */
public class Point {

    private final long timestamp;
    private final float realValue;
    private float value;

    public Point(long timestamp, float realValue) {
        this.timestamp = timestamp;
        this.realValue = realValue;
        this.value = realValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getRealValue() {
        return realValue;
    }

    /**
     * The value to draw; equals the real value unless the graph maps ranges.
     */
    public float getValue() {
        return value;
    }

    void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Point{timestamp=" + timestamp + ", realValue=" + realValue + ", value=" + value + '}';
    }
}
