/*
 * Describes one series: id, title, draw type, color, target and split pin, plus y-axis scaling and
 * display flags that are serialized. Transient lists hold the period's points and the live points,
 * and transient min/max fields hold their bounds; none of these are copied. copy writes into this
 * stream's own Color and builds a new SplitPin, so resetting the pin of a copied stream leaves the
 * source stream's pin as it was.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;

import java.util.ArrayList;

/**
 * One series of an enhanced graph: the pin it shows on its own target, how it is drawn and
 * scaled, and (not serialized) the points loaded for the shown period and the live points.
 */
public class GraphDataStream {

    private int id;
    private String title;
    private GraphType graphType = GraphType.LINE;
    /**
     * Own instance per stream; setColor and copy write into it rather than replacing it.
     */
    private Color color = new Color();
    private int targetId;
    /**
     * Empty by default; SplitPin.isNotEmpty decides whether the stream is bound.
     */
    private SplitPin pin = new SplitPin();

    private YAxisScale yAxisScale = YAxisScale.AUTO;
    private float yAxisMin;
    private float yAxisMax;
    private float delta;
    private float flip;

    private boolean isVisible = true;
    private boolean showYAxis;
    private boolean connectMissingPointsEnabled;
    private boolean cubicSmoothingEnabled;
    private boolean isUserDeltaModifyAllowed;

    /**
     * Points for the selected period; transient, so they are neither saved nor copied.
     */
    private final transient ArrayList<Value> values = new ArrayList<>();
    /**
     * Points arriving live; SuperGraph.clear empties this list together with values.
     */
    private final transient ArrayList<Value> liveValues = new ArrayList<>();
    /**
     * Bounds of the loaded points, set from outside through the setters below.
     */
    private transient float minY;
    private transient float maxY;
    private transient float minYLive;
    private transient float maxYLive;

    public GraphDataStream() {
    }

    public GraphDataStream(GraphDataStream src) {
        // Delegates to copy, so a copied stream starts with empty point lists.
        copy(src);
    }

    /**
     * Copies the settings, not the loaded points.
     */
    public void copy(GraphDataStream src) {
        this.id = src.id;
        this.title = src.title;
        this.graphType = src.graphType;
        // Copies into the existing Color instead of sharing the source's instance.
        this.color.set(src.color);
        this.targetId = src.targetId;
        // A fresh SplitPin, so resetting this stream's pin leaves the source's pin alone.
        this.pin = new SplitPin(src.pin);
        this.yAxisScale = src.yAxisScale;
        this.yAxisMin = src.yAxisMin;
        this.yAxisMax = src.yAxisMax;
        this.delta = src.delta;
        this.flip = src.flip;
        this.isVisible = src.isVisible;
        this.showYAxis = src.showYAxis;
        this.connectMissingPointsEnabled = src.connectMissingPointsEnabled;
        this.cubicSmoothingEnabled = src.cubicSmoothingEnabled;
        this.isUserDeltaModifyAllowed = src.isUserDeltaModifyAllowed;
    }

    /**
     * Live values come only from a bound pin.
     */
    public boolean isLiveSupported() {
        // Same check as isPinNotEmpty: an unbound stream has no pin to receive live data from.
        return SplitPin.isNotEmpty(pin);
    }

    public boolean isPinNotEmpty() {
        return SplitPin.isNotEmpty(pin);
    }

    public ArrayList<Value> getValues() {
        return values;
    }

    public ArrayList<Value> getLiveValues() {
        return liveValues;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public int getColor() {
        // Returned as a packed int from the Color holder.
        return color.getInt();
    }

    public void setColor(int color) {
        this.color.set(color);
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public SplitPin getSplitPin() {
        return pin;
    }

    public void setPin(SplitPin pin) {
        // Stores the given instance itself, so later changes to that object show up in this
        // stream.
        this.pin = pin;
    }

    public YAxisScale getYAxisScale() {
        return yAxisScale;
    }

    public float getYAxisMin() {
        return yAxisMin;
    }

    public float getYAxisMax() {
        return yAxisMax;
    }

    public float getDelta() {
        return delta;
    }

    public void setDelta(float delta) {
        this.delta = delta;
    }

    /**
     * The threshold a binary stream flips between its low and high state at.
     */
    public float getFlip() {
        return flip;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isShowYAxis() {
        return showYAxis;
    }

    public boolean isConnectMissingPointsEnabled() {
        return connectMissingPointsEnabled;
    }

    public boolean isCubicSmoothingEnabled() {
        return cubicSmoothingEnabled;
    }

    public boolean isUserDeltaModifyAllowed() {
        return isUserDeltaModifyAllowed;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public void setMinYLive(float minYLive) {
        this.minYLive = minYLive;
    }

    public void setMaxYLive(float maxYLive) {
        this.maxYLive = maxYLive;
    }

    @Override
    public String toString() {
        return "GraphDataStream{" + "id=" + id + ", title='" + title + '\'' + ", graphType=" + graphType
                + ", targetId=" + targetId + ", pin=" + pin + ", yAxisScale=" + yAxisScale + '}';
    }
}
