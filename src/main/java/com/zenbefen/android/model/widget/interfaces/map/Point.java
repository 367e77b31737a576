package com.zenbefen.android.model.widget.interfaces.map;

/**
 * A marker on the map widget: index, position and label. Points are equal when their indexes are.
 */
public class Point {

    public final int index;
    public float lat;
    public float lon;
    public String label;

    public Point(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return index == ((Point) o).index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Override
    public String toString() {
        return "Point{index=" + index + ", lat=" + lat + ", lon=" + lon + ", label='" + label + "'}";
    }
}
