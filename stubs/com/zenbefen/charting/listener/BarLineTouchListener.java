// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenbefen.charting.charts.ChartBase;

/** Drag pans, pinch zooms x, a fling keeps panning and slows down until stopped. */
public class BarLineTouchListener extends ChartTouchListener {

    private final ChartBase chart;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private float decelerationVelocity = 0f;
    private long decelerationLastTime = 0;

    private final Runnable decelerationStep = new Runnable() {
        @Override
        public void run() {
            if (decelerationVelocity == 0f) {
                return;
            }
            long now = System.currentTimeMillis();
            float seconds = (now - decelerationLastTime) / 1000f;
            decelerationLastTime = now;
            chart.translateX(decelerationVelocity * seconds);
            // The velocity decays by a fixed 0.9 per frame, whereas the library uses the chart's
            // drag deceleration friction coefficient.
            decelerationVelocity *= 0.9f;
            if (Math.abs(decelerationVelocity) < 10f) {
                decelerationVelocity = 0f;
            } else {
                chart.postOnAnimation(this);
            }
        }
    };

    public BarLineTouchListener(ChartBase chart) {
        this.chart = chart;
        GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!BarLineTouchListener.this.chart.isDragEnabled()) {
                    return false;
                }
                lastGesture = ChartGesture.DRAG;
                // Only x is panned and distanceY is dropped, whereas the library's drag can move y
                // as well.
                BarLineTouchListener.this.chart.translateX(-distanceX);
                OnChartGestureListener listener = BarLineTouchListener.this.chart.getOnChartGestureListener();
                if (listener != null) {
                    listener.onChartTranslate(e2, -distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastGesture = ChartGesture.FLING;
                OnChartGestureListener listener = BarLineTouchListener.this.chart.getOnChartGestureListener();
                if (listener != null) {
                    listener.onChartFling(e1, e2, velocityX, velocityY);
                }
                if (BarLineTouchListener.this.chart.isDragEnabled() && BarLineTouchListener.this.chart.isDragDecelerationEnabled()) {
                    decelerationVelocity = velocityX;
                    decelerationLastTime = System.currentTimeMillis();
                    BarLineTouchListener.this.chart.postOnAnimation(decelerationStep);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap is only reported here; the library also highlights the tapped value.
                lastGesture = ChartGesture.SINGLE_TAP;
                OnChartGestureListener listener = BarLineTouchListener.this.chart.getOnChartGestureListener();
                if (listener != null) {
                    listener.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Nothing zooms here; the library zooms in on a double tap when that is enabled.
                lastGesture = ChartGesture.DOUBLE_TAP;
                OnChartGestureListener listener = BarLineTouchListener.this.chart.getOnChartGestureListener();
                if (listener != null) {
                    listener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                OnChartGestureListener listener = BarLineTouchListener.this.chart.getOnChartGestureListener();
                if (listener != null) {
                    listener.onChartLongPressed(e);
                }
            }
        };
        this.gestureDetector = new GestureDetector(chart.getContext(), gestures);
        this.scaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return BarLineTouchListener.this.chart.isScaleXEnabled();
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                lastGesture = ChartGesture.X_ZOOM;
                float factor = detector.getScaleFactor();
                BarLineTouchListener.this.chart.zoomX(factor, detector.getFocusX());
                OnChartGestureListener listener = BarLineTouchListener.this.chart.getOnChartGestureListener();
                if (listener != null) {
                    // The stub passes null for the event and 1 for the y scale; the library passes
                    // the touch event.
                    listener.onChartScale(null, factor, 1f);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopDeceleration();
            lastGesture = ChartGesture.NONE;
            if (listener != null) {
                listener.onChartGestureStart(event, lastGesture);
            }
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    public void stopDeceleration() {
        decelerationVelocity = 0f;
    }
}
