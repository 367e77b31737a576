// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.utils;

import android.graphics.RectF;

/** Holds the content rect (view size minus offsets) and the horizontal zoom and pan. */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float chartWidth = 0f;
    private float chartHeight = 0f;
    private float scaleX = 1f;
    private float transX = 0f;
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, chartWidth - offsetRight, chartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float contentLeft() {
        return contentRect.left;
    }

    public float contentTop() {
        return contentRect.top;
    }

    public float contentRight() {
        return contentRect.right;
    }

    public float contentBottom() {
        return contentRect.bottom;
    }

    public float contentWidth() {
        return contentRect.width();
    }

    public float contentHeight() {
        return contentRect.height();
    }

    public boolean isInBoundsLeft(float x) {
        return contentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        x = (float) ((int) (x * 100.f)) / 100.f;
        return contentRect.right >= x - 1;
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getTransX() {
        return transX;
    }

    /** Limits the x scale; the current scale and pan are clamped to them. */
    public void setScaleXLimits(float minScale, float maxScale) {
        minScaleX = Math.max(1f, minScale);
        maxScaleX = Math.max(minScaleX, maxScale);
        setZoom(scaleX, 0f);
    }

    /** Sets the x scale (clamped to the limits), keeping the content x {@code pivot} in place. */
    public void setZoom(float newScaleX, float pivot) {
        float scale = Math.max(minScaleX, Math.min(newScaleX, maxScaleX));
        transX = pivot - (pivot - transX) * scale / scaleX;
        scaleX = scale;
        setTransX(transX);
    }

    /** Sets the pan, kept so the zoomed content still covers the content rect. */
    public void setTransX(float newTransX) {
        float minTrans = -contentWidth() * (scaleX - 1f);
        transX = Math.min(0f, Math.max(newTransX, minTrans));
    }
}
