/*
 * A line chart whose new data is held back while the user is touching it and shown afterwards.
 * setData only stores the data. A touch release, or setAxisRangeAndHighlight, queues a task that
 * waits on a counting latch and then posts to the main thread, where the data is applied, zoom
 * limits are set and the view scrolls to the newest value. The latch is raised on each touch down.
 * It is released at once on cancel, on a release while the newest value is on screen, or otherwise
 * after five seconds. visibleRange carries the zoom span across these updates.
 */
package com.zenbefen.android.widget.dashboard.views.graph.line;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.widget.dashboard.views.graph.CountingLatch;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RealtimeLineChart extends LineChart {

    /**
     * The latest data passed to setData, shown only when a queued update runs on the main thread.
     */
    private LineData pendingData;

    /**
     * Raised on ACTION_DOWN and released on up, cancel or the delayed release. Every update task
     * awaits it, so data is not swapped while a touch is in progress.
     */
    private final CountingLatch gestureLock = new CountingLatch(0);
    /**
     * Runs the five-second delayed release. It is shut down to drop a pending delay and then
     * replaced, because a shut-down executor accepts no further tasks.
     */
    private ExecutorService delayExecutor = Executors.newCachedThreadPool();
    private ExecutorService updateExecutor = Executors.newCachedThreadPool();

    private MainThreadPoster uiHandler;

    /**
     * Number of x values meant to fit in the viewport. It is 35 by default and after a double tap,
     * and is recomputed from the current scale after a pinch.
     */
    private double visibleRange = 35;
    /**
     * Set by pinch gestures so the next update takes visibleRange from the user's zoom instead of
     * keeping the old span.
     */
    private boolean scaleChanged = false;


    public RealtimeLineChart(Context context) {
        super(context);
    }

    public RealtimeLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        this.uiHandler = new MainThreadPoster(Looper.getMainLooper());
        setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                visibleRange = 35;
                // Zoom is relative, so dividing by the current scale yields an absolute scale of
                // xValCount / 35. For example, 140 values at scale 2 give a factor of 2, ending at
                // scale 4 with 35 values visible.
                float scale = (float) (getXValCount() / visibleRange / getScaleX());
                zoom(scale, 1f, getXValCount(), -getHeight()/2f);
                scrollToLatest();
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                scaleChanged = true;
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });
        // Replaces the default renderer so highlights are drawn as filled dots.
        this.mRenderer = new LineHighlightRenderer(this, mAnimator, mViewPortHandler);
        setHighlightPerDragEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Keeps a scrolling parent from taking over the gesture while the finger is on
                    // the chart.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    gestureLock.increment();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Waits for the latch, then on the main thread applies the pending data,
                    // rescales and scrolls to the newest value.
                    updateExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                gestureLock.await();
                            } catch (InterruptedException ex) {
                                return;
                            } finally {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateVisibleRange();
                                        RealtimeLineChart.super.setData(pendingData);
                                        applyScaleLimits();
                                        scrollToLatest();
                                        invalidate();
                                    }
                                });
                            }
                        }
                    });

                    // Counts as viewing the latest value when the data has not yet filled the x
                    // range and the last value is on screen, or when the last x slot is visible.
                    // For example, with 100 slots, 60 values and indexes 40 to 70 visible, index
                    // 59 is on screen.
                    boolean scrolledToLatest = (getValueCount() < getXValCount()
                            && (getLowestVisibleXIndex() <= getValueCount() - 1)
                            && (getValueCount() - 1 <=  getHighestVisibleXIndex()));
                    scrolledToLatest = scrolledToLatest || (getHighestVisibleXIndex() == getXValCount()-1);

                    // At the latest value the latch is released at once and any pending delay is
                    // dropped. Otherwise updates stay held for five seconds so older values remain
                    // in view.
                    if (scrolledToLatest) {
                        delayExecutor.shutdownNow();
                        delayExecutor = Executors.newCachedThreadPool();
                        gestureLock.release();
                    } else {
                        delayExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                } finally {
                                    gestureLock.release();
                                }
                            }
                        });
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    delayExecutor.shutdownNow();
                    delayExecutor = Executors.newCachedThreadPool();
                    gestureLock.release();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                default: {
                    break;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    private void updateVisibleRange() {
        if (scaleChanged) {
            // Counts below 35 are treated as 35, the same floor zoomToFit uses.
            int xValCount = getData() != null && getXValCount() > 35 ? getXValCount() : 35;
            // For example, 140 values at scale 2 give a visible range of 70.
            visibleRange = xValCount / getScaleX();
            scaleChanged = false;
        }
    }

    private void applyScaleLimits() {
        updateMinScale();
        updateMaxScale();
        zoomToFit();
    }

    private void updateMinScale() {
        // A minimum scale of xValCount / 70 lets at most 70 values fit; with 140 values it is 2.
        getViewPortHandler().setMinimumScaleX(getXValCount() / 70f);
    }

    private void updateMaxScale() {
        // A maximum scale of xValCount / 35 keeps at least 35 values visible; with 140 values it
        // is 4.
        getViewPortHandler().setMaximumScaleX(getXValCount() / 35f);
    }

    private void zoomToFit() {
        int minValueCount = getXValCount() > 35 ? getXValCount() : 35;
        // Relative factor that brings the absolute scale to minValueCount / visibleRange. With 140
        // values, visibleRange 70 and current scale 4, the factor is 0.5.
        float scale = (float) ((double)minValueCount / visibleRange / getScaleX());
        zoom(scale, 1f, getXValCount(), -getHeight()/2f);
    }

    private void scrollToLatest() {
        float xValCount = getXValCount();
        // While there are fewer values than x slots, the right edge sits half a slot past the last
        // value rather than at the axis end. With 100 slots, 60 values and range 35, the left edge
        // is at 24.5; with a full axis it is at 65.
        xValCount = (getValueCount() < getXValCount()) ? getValueCount() - 0.5f : xValCount;
        moveViewToX(xValCount - (float)visibleRange);
    }

    /**
     * Sets the left-axis bounds immediately, then queues the same deferred update as a touch
     * release. The highlights are applied after the new data and scroll.
     */
    public void setAxisRangeAndHighlight(final float min, final float max, final Highlight[] highlights) {
        getAxisLeft().setAxisMinValue(min);
        getAxisLeft().setAxisMaxValue(max);

        updateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gestureLock.await();
                } catch (InterruptedException ex) {
                    return;
                } finally {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateVisibleRange();
                            RealtimeLineChart.super.setData(pendingData);
                            applyScaleLimits();
                            scrollToLatest();
                            highlightValues(highlights);
                            invalidate();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setData(LineData data) {
        // Only stores the data; the chart keeps its previous data until an update task runs.
        pendingData = data;
    }
}
