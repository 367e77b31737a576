// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Holds the content rect (view size minus offsets) and the horizontal zoom and pan. */
public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;
    private float scaleX = 1f;
    private float transX = 0f;
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getTransX() {
        return transX;
    }

    public void setMinimumScaleX(float xScale) {
        minScaleX = Math.max(xScale, 1f);
        setZoom(scaleX, 0f);
    }

    public void setMaximumScaleX(float xScale) {
        maxScaleX = xScale;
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
