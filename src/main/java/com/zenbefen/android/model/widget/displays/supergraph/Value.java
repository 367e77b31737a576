package com.zenbefen.android.model.widget.displays.supergraph;

/**
 * One point of a data stream: x in granularity units from the graph's start, the value y, and the
 * timestamp ts in milliseconds. Points are equal when all three are.
 */
public class Value {

    public float x;
    public float y;
    public long ts;

    public Value(float x, float y, long ts) {
        this.x = x;
        this.y = y;
        this.ts = ts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Value value = (Value) o;
        return Float.compare(value.x, x) == 0 && Float.compare(value.y, y) == 0 && ts == value.ts;
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + (int) (ts ^ (ts >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Value{x=" + x + ", y=" + y + ", ts=" + ts + '}';
    }
}
