package com.zenbefen.android.model.additional;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Points of a live graph, oldest first, at most MAX_POINTS of them. With range mapping on, each
 * value is mapped from the input range (fromMin..fromMax) to the Y axis range (minYAxis..maxYAxis).
 */
public class GraphData {

    public static final int MAX_POINTS = 100;

    private final LinkedList<Point> points = new LinkedList<>();

    private boolean isEmpty = true;

    private int minYAxis = 0;
    private int maxYAxis = 255;

    private boolean mappingOn;
    private int fromMin = 0;
    private int fromMax = 255;

    public synchronized void add(long timestamp, float value) {
        Point point = new Point(timestamp, value);
        point.setValue(map(value));
        points.add(point);
        while (points.size() > MAX_POINTS) {
            points.removeFirst();
        }
        isEmpty = false;
    }

    public synchronized void clear() {
        points.clear();
        isEmpty = true;
    }

    /**
     * True while no point was added and the server reported no data (or nothing yet).
     */
    public synchronized boolean isEmpty() {
        return isEmpty && points.isEmpty();
    }

    public synchronized void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    /**
     * A copy of all points, oldest first.
     */
    public synchronized List<Point> get() {
        return new ArrayList<>(points);
    }

    /**
     * A copy of the newest count points (fewer if there are fewer), oldest first.
     */
    public synchronized List<Point> getLast(int count) {
        int size = points.size();
        int from = Math.max(0, size - count);
        return new ArrayList<>(points.subList(from, size));
    }

    public synchronized void setMinYAxis(int minYAxis) {
        this.minYAxis = minYAxis;
    }

    public synchronized void setMaxYAxis(int maxYAxis) {
        this.maxYAxis = maxYAxis;
    }

    /**
     * Sets the input range to map from and re-maps the stored points.
     */
    public synchronized void setMapping(boolean mappingOn, int fromMin, int fromMax) {
        this.mappingOn = mappingOn;
        this.fromMin = fromMin;
        this.fromMax = fromMax;
        for (Point point : points) {
            point.setValue(map(point.getRealValue()));
        }
    }

    private float map(float value) {
        if (!mappingOn || fromMax == fromMin) {
            return value;
        }
        return minYAxis + (value - fromMin) * (maxYAxis - minYAxis) / (float) (fromMax - fromMin);
    }
}
