// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.charts.BarLineChartBase;

/** Turns touches into drag (pan) and pinch (x zoom) of the chart, and reports the gestures. */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private final BarLineChartBase<?> chart;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ChartGesture lastGesture = ChartGesture.NONE;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        this.chart = chart;
        this.gestureDetector = new GestureDetector(chart.getContext(), this);
        this.scaleDetector = new ScaleGestureDetector(chart.getContext(), this);
    }

    public boolean onTouch(MotionEvent event) {
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            lastGesture = ChartGesture.NONE;
            listener.onChartGestureStart(event, lastGesture);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        lastGesture = ChartGesture.DRAG;
        // Only x is panned and distanceY is dropped; the library drags along both axes.
        chart.translateX(-distanceX);
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartTranslate(e2, -distanceX, -distanceY);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling is only reported, with no decelerating drag as in the library.
        lastGesture = ChartGesture.FLING;
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Only reports the tap; the library's listener also highlights the value under the touch
        // point.
        lastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartSingleTapped(e);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Only reports the tap; the library zooms in around the touch point when double-tap zoom
        // is enabled.
        lastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartDoubleTapped(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        lastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (!chart.isScaleXEnabled()) {
            return false;
        }
        lastGesture = ChartGesture.X_ZOOM;
        float factor = detector.getScaleFactor();
        // Always an x-only zoom with 1 on y and a null event to the listener; the library can also
        // zoom y or both axes and passes the event.
        chart.zoom(factor, 1f, detector.getFocusX(), detector.getFocusY());
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartScale(null, factor, 1f);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return chart.isScaleXEnabled();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
