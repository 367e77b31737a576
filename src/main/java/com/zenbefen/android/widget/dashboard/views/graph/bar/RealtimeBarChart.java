/*
 * A bar chart that keeps data updates from moving the view while the user is touching it. setData
 * only stores the data; the actual chart update waits on a counting gate that each touch-down
 * raises and that is lowered on touch-up, cancel or after a delay. Each touch-up and each
 * setAxisRange call queues a task that waits for the gate to reach zero and then, on the main
 * thread, applies the stored data, recalculates zoom limits, restores the chosen visible width and
 * scrolls to the latest value. Pinch gestures set a flag so that the next update takes the visible
 * width from the current zoom scale.
 */
package com.zenbefen.android.widget.dashboard.views.graph.bar;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.widget.dashboard.views.graph.CountingLatch;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RealtimeBarChart extends BarChart {

    /**
     * Number of x values shown after a reset, and the minimum x range the width math works with.
     */
    private static final double INITIAL_VISIBLE_COUNT = 35.0;
    private BarData barData;
    /**
     * Counts touches that have not been released yet. Deferred chart updates block in await until
     * the count is back to zero.
     */
    private final CountingLatch gate = new CountingLatch(0);
    private MainThreadPoster mainThread;
    /**
     * Runs the delayed releases. The executor is replaced after shutdownNow, because a shut-down
     * executor rejects new tasks.
     */
    private ExecutorService releaseExecutor = Executors.newCachedThreadPool();
    /**
     * Runs the tasks that wait on the gate, so the UI thread never blocks on it.
     */
    private ExecutorService updateExecutor = Executors.newCachedThreadPool();
    /**
     * Number of x values that should fit in the viewport; zoomToWindow and scrollToLatest both use
     * it.
     */
    private double targetVisibleCount = INITIAL_VISIBLE_COUNT;
    /**
     * Set by a pinch and consumed by updateVisibleWindow, so the new width is read from the zoom
     * scale at the next update.
     */
    private boolean scaleChanged = false;

    public RealtimeBarChart(Context context) {
        super(context);
    }

    public RealtimeBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        // Deferred updates use this to get back onto the main thread, because they finish on
        // executor threads.
        this.mainThread = new MainThreadPoster(Looper.getMainLooper());

        this.setOnChartGestureListener(new OnChartGestureListener() {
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
                targetVisibleCount = INITIAL_VISIBLE_COUNT;
                // Resets the zoom to show the initial number of values. Example: 140 x values at
                // scale 2 give a factor of 140 / 35 / 2 = 2, for a total scale of 4 with 35 values
                // visible.
                zoom((float) (getXValCount() / INITIAL_VISIBLE_COUNT / getScaleX()),
                        1f, getXValCount(), -getHeight() / 2f);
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

        // Replaces the library's default renderer so highlights are drawn by BarHighlightRenderer.
        mRenderer = new BarHighlightRenderer(this, mAnimator, mViewPortHandler);

        setHighlightPerDragEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a scrolling parent from taking over the gesture while the chart is
                    // being dragged or zoomed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Each touch-down raises the gate once; a release lowers it, and a release at
                    // zero changes nothing.
                    gate.increment();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);

                    // Every touch-up queues one deferred update, which runs once no touch is
                    // pending.
                    updateExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                gate.await();
                            } catch (InterruptedException e) {
                            } finally {
                                mainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The order matters: the visible width is updated from any
                                        // pinch first, then the data is applied, zoom limits are
                                        // recalculated for the new number of x values, and the
                                        // view is scrolled to the newest value.
                                        updateVisibleWindow();
                                        RealtimeBarChart.super.setData(barData);
                                        applyZoomLimits();
                                        scrollToLatest();
                                        invalidate();
                                    }
                                });
                            }
                        }
                    });

                    // The latest value counts as hidden when there are at least as many values as
                    // x slots, or when the last value index lies outside the visible range.
                    boolean latestValueHidden = getValueCount() >= getXValCount() || getLowestVisibleXIndex() > getValueCount() - 1 || getValueCount() - 1 > getHighestVisibleXIndex();

                    // When the newest value is on screen, or the view reaches the last x slot,
                    // pending delayed releases are cancelled and the gate is lowered at once;
                    // otherwise the update waits five seconds so the user can keep looking at
                    // older values.
                    if (!latestValueHidden || getHighestVisibleXIndex() == getXValCount() - 1) {
                        // shutdownNow interrupts a sleeping delayed release, which then releases at
                        // once; a release at zero changes nothing.
                        releaseExecutor.shutdownNow();
                        releaseExecutor = Executors.newCachedThreadPool();
                        gate.release();
                    } else {
                        releaseExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An interruption from shutdownNow ends the wait early, and
                                    // the finally block still releases the gate.
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                } finally {
                                    gate.release();
                                }
                            }
                        });
                    }
                    break;
                // A cancelled or outside touch never gets an up event, so the gate is lowered here
                // straight away to avoid blocking updates.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    releaseExecutor.shutdownNow();
                    releaseExecutor = Executors.newCachedThreadPool();
                    gate.release();
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateVisibleWindow() {
        if (scaleChanged) {
            // With fewer than 35 x values, or no data, the width base stays 35. Example: 140 x
            // values at scale 4 give a visible count of 140 / 4 = 35.
            int targetWidth = getData() == null || getXValCount() <= INITIAL_VISIBLE_COUNT
                    ? (int) INITIAL_VISIBLE_COUNT
                    : getXValCount();
            targetVisibleCount = targetWidth / getScaleX();
            scaleChanged = false;
        }
    }

    /**
     * Runs after the new data is set, because the limits and the target zoom depend on its x value
     * count.
     */
    private void applyZoomLimits() {
        updateMinScale();
        updateMaxScale();
        zoomToWindow();
    }

    private void updateMinScale() {
        // Limits zooming out to 70 visible values. Example: 140 x values give a minimum scale of
        // 2.
        getViewPortHandler().setMinimumScaleX(getXValCount() / 70f);
    }

    private void updateMaxScale() {
        // Limits zooming in to 35 visible values. Example: 140 x values give a maximum scale of 4.
        getViewPortHandler().setMaximumScaleX(getXValCount() / 35f);
    }

    private void zoomToWindow() {
        int targetWidth = getXValCount() <= INITIAL_VISIBLE_COUNT
                ? (int) INITIAL_VISIBLE_COUNT
                : getXValCount();
        // Scale that shows targetVisibleCount values, divided by the current scale to get the
        // relative zoom factor. Example: 140 x values and a target of 70 give a desired scale of
        // 2, so at scale 4 the factor is 0.5.
        double desiredScale = targetWidth / targetVisibleCount;
        float scaleChange = (float) (desiredScale / getScaleX());
        zoom(scaleChange, 1f, getXValCount(), -getHeight() / 2f);
    }

    private void scrollToLatest() {
        float targetX = getXValCount();
        // With spare x slots, the right edge is set just past the last value (count minus half a
        // slot); otherwise it is set at the end of the axis.
        float staticIndex = getValueCount() < getXValCount() ? getValueCount() -0.5f : targetX;
        // Puts the left edge one visible width before that point. Example: 100 x slots, 60 values
        // and a target of 35 give 59.5 - 35 = 24.5.
        moveViewToX(staticIndex - (float) targetVisibleCount);
    }

    public void setAxisRange(final float low, final float high, final Highlight[] highlights) {
        // The y-axis limits take effect right away, while the data and the highlights wait for the
        // gate like a touch-up update does.
        this.getAxisLeft().setAxisMinValue(low);
        this.getAxisLeft().setAxisMaxValue(high);
        updateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException ignored) {
                } finally {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            updateVisibleWindow();
                            RealtimeBarChart.super.setData(barData);

                            applyZoomLimits();
                            scrollToLatest();

                            // Highlights are applied after the data is set and the view is
                            // scrolled, so they refer to the entries just applied.
                            highlightValues(highlights);
                            invalidate();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setData(final BarData data) {
        // Only stores the data; it reaches the chart on the next deferred update from a touch-up
        // or setAxisRange.
        barData = data;
    }
}
