package com.zenbefen.android.model.widget.interfaces.map;

/**
 * A marker on the map widget: id, position and label. Points are equal when their ids are.
 */
public class Point {

    public final int id;
    public float lat;
    public float lon;
    public String label;

    public Point(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((Point) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Point{id=" + id + ", lat=" + lat + ", lon=" + lon + ", label='" + label + "'}";
    }
}
