/*
 * A chart view that plots a list of data streams as line, stepped binary or bar series over a time
 * axis, either as a live window that scrolls as points arrive or as a fixed history period.
 * setGraph is the entry point: it calls setPeriod, which resets everything when the period or page
 * changes, switches axis labels on or off, and then calls updateSeries for live data or
 * rebuildSeries for history. Both use createRenderer to turn each stream into a data set, stored
 * in renderers under the stream's list position and bound in streamHelper. Styling captured by
 * setAppTheme is applied per data set by styleRenderer, so setAppTheme should run before series
 * are built. Outside the live period, touches go through a gesture detector: a long press starts
 * snapped highlighting, rightward swipes ask the listener for the next page, and most interactions
 * restart a one-minute refresh timer; in the live period, pan, zoom and fling schedule a scroll
 * back to the newest points.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.GraphType;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.charting.charts.ChartBase;
import com.zenbefen.charting.components.LimitLine;
import com.zenbefen.charting.components.XAxis;
import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.data.BarData;
import com.zenbefen.charting.data.BarEntry;
import com.zenbefen.charting.data.ChartData;
import com.zenbefen.charting.data.ChartDataSet;
import com.zenbefen.charting.data.Entry;
import com.zenbefen.charting.data.LineData;
import com.zenbefen.charting.data.LineMode;
import com.zenbefen.charting.highlight.Highlight;
import com.zenbefen.charting.interfaces.datasets.IBarDataSet;
import com.zenbefen.charting.listener.BarLineTouchListener;
import com.zenbefen.charting.listener.ChartTouchListener;
import com.zenbefen.charting.listener.OnChartGestureListener;
import com.zenbefen.charting.listener.OnChartValueSelectedListener;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.android.util.MainThreadPoster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Each constructor calls initChart before setData, because initChart is what creates chartData; in
 * the other order the base class would receive a null data object.
 */
public class SuperGraphChart extends ChartBase {

    //reused
    private final float[] valuePoint = new float[2];

    /**
     * Combined container that holds lineData and barData; highlights and streamHelper bindings
     * refer to each inner container by chartData.getDataIndex.
     */
    private ChartData chartData;

    private BarData barData;
    private LineData lineData;

    private LimitLine goalLine;

    /**
     * Shared with PositionMarkerRenderer. It scales raw stream values, tracks per-stream min, max
     * and visibility, and reports through update() whether a full rebuild is required.
     */
    private ChartScale streamHelper;
    //styling fields
    private Typeface typeface;
    private float textSize;
    private int textColor;
    private int goalLineColor;
    private int goalTintColor;

    private ThemePalette themeColorHelper;


    /**
     * Keyed by the stream's position in the dataStreams list, not by its position inside lineData
     * or barData. A key can be absent when a live stream was skipped.
     */
    private SparseArray<ChartDataSet> renderers = new SparseArray<>();
    /**
     * Axis bounds and delta are cached as value times 100, truncated to int, so changes smaller
     * than 0.01 are not seen as changes: 1.234 and 1.238 both store 123.
     */
    private SparseIntArray yAxisMinCache = new SparseIntArray();
    private SparseIntArray yAxisMaxCache = new SparseIntArray();
    private SparseIntArray deltaCache = new SparseIntArray();
    /**
     * The Y axis scale mode each stream had when its data set was last built, compared by
     * axisChanged.
     */
    private SparseArray<YAxisScale> yAxisScales = new SparseArray<>();

    private PositionMarkerRenderer renderer;
    private TimeAxisFormatter xAxisFormatter;

    /**
     * Stays null until the first setPeriod; onLayout checks for null before using period.count.
     */
    private GraphPeriod period = null;
    private int periodPage = 0;

    /** Auto scroll - live */
    private MainThreadPoster handler;
    /**
     * Largest x among live points after the last updateSeries; scrollBackTask uses it to find the
     * newest edge.
     */
    private float dataMaxX = 0;
    /**
     * Width of the live window in x units; it also sets labelStep and the live label count.
     */
    private int visibleRangeLive = 30;

    /**
     * Animates the viewport so its right edge returns to the newest point. With dataMaxX 45 and a
     * window of 30 it moves to x 15; when all data fits in the window nothing moves.
     */
    private final Runnable scrollBackTask = new Runnable() {
        @Override
        public void run() {
            if (dataMaxX > visibleRangeLive) {
                moveViewToAnimated(dataMaxX - visibleRangeLive,
                        0,
                        YAxis.AxisAlignment.LEFT,
                        getResources().getInteger(android.R.integer.config_shortAnimTime));
            }
        }
    };

    /**
     * Only the live period reacts. Each fling, scale or translate removes the pending scroll back
     * and posts it again, so the return happens 3 seconds after the last gesture rather than after
     * the first.
     */
    private final OnChartGestureListener chartGestureListener = new OnChartGestureListener() {
        @Override
        public void onChartGestureStart(MotionEvent me1, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartGestureEnd(MotionEvent me1, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartLongPressed(MotionEvent me) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            if (period == GraphPeriod.LIVE) {
                handler.removeCallbacks(scrollBackTask);
                handler.postDelayed(scrollBackTask, 3000L);
            }
        }

        @Override
        public void onChartScale(MotionEvent me, float dX, float dY) {
            if (period == GraphPeriod.LIVE) {
                handler.removeCallbacks(scrollBackTask);
                handler.postDelayed(scrollBackTask, 3000L);
            }
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            if (period == GraphPeriod.LIVE) {
                handler.removeCallbacks(scrollBackTask);
                handler.postDelayed(scrollBackTask, 3000L);
            }
        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {
            
        }
    };

    /**
     * See the note on the first constructor: initialisation must precede setData.
     */
    public SuperGraphChart(Context context) {
        super(context);
        initChart();
        setData(chartData);
    }

    public SuperGraphChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
        setData(chartData);
    }

    public SuperGraphChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
        setData(chartData);
    }

    public ChartScale getStreamHelper() {
        return streamHelper;
    }

    /**
     * Builds the chart once per view. Labels on both Y axes and the X axis start hidden and are
     * switched on later by setGraph. streamHelper must exist before PositionMarkerRenderer, which
     * receives it, and lineData and barData must both be added to chartData before any data set is
     * bound.
     */
    private void initChart() {
        handler = new MainThreadPoster();

        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

        setHardwareAccelerationEnabled(true);

        getLegend().setEnabled(false);

        getDescription().setEnabled(false);

        YAxis axisRight = getAxisRight();
        axisRight.setPosition(YAxis.LabelPosition.INSIDE_CHART);
        axisRight.setDrawZeroLine(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawLabels(false);
        axisRight.setTextColor(Color.WHITE);
        axisRight.setGranularityEnabled(true);
        axisRight.setXOffset(4f);

        YAxis axisLeft = getAxisLeft();
        axisLeft.setPosition(YAxis.LabelPosition.INSIDE_CHART);
        axisLeft.setDrawZeroLine(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(false);
        axisLeft.setTextColor(Color.WHITE);
        axisLeft.setGranularityEnabled(true);
        axisLeft.setXOffset(4f);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.Position.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);

        xAxisFormatter = new TimeAxisFormatter();
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setGranularityEnabled(true);

        // The X axis labels are drawn by a custom renderer that maps values through the left-axis
        // transformer, the same one highlightAt uses.
        setXAxisRenderer(new AxisLabelRenderer(getViewPortHandler(), xAxis, getTransformer(YAxis.AxisAlignment.LEFT)));

        setPinchZoom(true);
        setDoubleTapToZoomEnabled(false);

        setScaleXEnabled(true);
        // Only horizontal zoom is allowed; vertical range comes from streamHelper's axis maximum.
        setScaleYEnabled(false);
        setDragOffsetX(0f);
        setDragOffsetY(0f);
        setDragDecelerationEnabled(true);

        chartData = new ChartData();

        lineData = new LineData();
        chartData.setData(lineData);

        barData = new BarData();
        chartData.setData(barData);

        streamHelper = new ChartScale();

        // Replaces the default data renderer so highlights and the timeline are drawn from
        // streamHelper's state.
        renderer = new PositionMarkerRenderer(this, streamHelper);
        setRenderer(renderer);

        // Both Y axes get a custom renderer, and setAppTheme later gives both the widget
        // background as their outline colour.
        leftYAxisRenderer = new SuperGraphAxisRenderer(this, axisLeft);
        setRendererLeftYAxis(leftYAxisRenderer);
        rightYAxisRenderer = new SuperGraphAxisRenderer(this, axisRight);
        setRendererRightYAxis(rightYAxisRenderer);

        // Routes base-chart gestures to the live auto-scroll logic above.
        setOnChartGestureListener(chartGestureListener);
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * A change in touch state ends any active highlight first, so listeners get onNothingSelected
     * before touch handling changes.
     */
    @Override
    public void setTouchEnabled(boolean enabled) {
        if (touchEnabled != enabled) {
            stopHighlight();
        }
        super.setTouchEnabled(enabled);
    }

    /**
     * Drops a pending refresh so the listener is not called for a view that has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelRefreshTimer();
    }

    /* Cycle timers */

    public interface OnRefreshListener {
        /**
         * Called by refreshTask once the one-minute timer runs out, and only while refresh is
         * enabled.
         */
        void onRefresh(SuperGraphChart chart);
    }

    /**
     * Clearing the listener also cancels a pending refresh; setting one does not start the timer,
     * which only starts in setGraph or after gestures.
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;

        if (refreshListener == null) {
            cancelRefreshTimer();
        }
    }

    private SuperGraphChart.OnRefreshListener refreshListener;

    /* Styling/Theming */

    public void setAppTheme(AppTheme appTheme) {
        // Read later by styleRenderer and needsRebuild to resolve gradient stream colours. This
        // method does not restyle existing data sets, so palette, alphas and colours apply to
        // series created after the call.
        themeColorHelper = new ThemePalette(appTheme);

        ThemeManager themeManager = ThemeManager.getInstance();
        SuperGraphStyle widgetStyle = appTheme.widget.superGraph;

        Context context = getContext();
        renderer.applyStyle(context, appTheme, widgetStyle);

        // The two localized prompt strings are handed to streamHelper together with the theme.
        streamHelper.applyTheme(appTheme, context.getString(R.string.prompt_false), context.getString(R.string.prompt_true));

        TextStyle textStyle = appTheme.getTextStyle(widgetStyle.getGoalTextStyle());
        Typeface typeface = themeManager.loadTypeface(context, appTheme.getFont(textStyle.getFontName()));
        this.typeface = typeface;
        this.textSize = textStyle.getSize();
        this.textColor = appTheme.parseColor(textStyle);
        this.goalLineColor = appTheme.parseColor(widgetStyle.getGoalLineColor());
        this.goalTintColor = appTheme.parseColor(widgetStyle.getGoalTintColor(), widgetStyle.getGoalTintAlpha());

        // Style alphas are fractions scaled to 0–255 and truncated: 0.4 becomes 102. They are used
        // when styleRenderer runs.
        areaAlpha = (int) (widgetStyle.getAreaAlpha() * 255f);
        barAlpha = (int) (widgetStyle.getBarAlpha() * 255f);
        binaryFillAlpha = (int) (widgetStyle.getBinaryFillAlpha() * 255f);

        // Gradient alphas are replaced only when exactly three are given; otherwise the previous
        // values, 255 by default, remain.
        float[] gradientFillAlpha = widgetStyle.getGradientFillAlpha();
        if (gradientFillAlpha != null && gradientFillAlpha.length == 3) {
            for (int i = 0; i < 3; i++) {
                gradientAlphas[i] = (int) (gradientFillAlpha[i] * 255f);
            }
        }

        int widgetBgColor = appTheme.parseColor(appTheme.widget.getBackgroundColor());
        leftYAxisRenderer.setOutlineColor(widgetBgColor);
        rightYAxisRenderer.setOutlineColor(widgetBgColor);

        TextStyle axisTextStyle = appTheme.getTextStyle(widgetStyle.getAxisTextStyle());
        YAxis yLeft = getAxisLeft();
        yLeft.setTextColor(appTheme.parseColor(axisTextStyle));
        yLeft.setTextSize(axisTextStyle.getSize());
        yLeft.setTypeface(typeface);

        YAxis yRight = getAxisRight();
        yRight.setTextColor(appTheme.parseColor(axisTextStyle));
        yRight.setTextSize(axisTextStyle.getSize());
        yRight.setTypeface(typeface);

        XAxis xAxis = getXAxis();
        // The X axis copies the right Y axis colour just set, so all three axes share the axis
        // text colour.
        xAxis.setTextColor(yRight.getTextColor());
        xAxis.setTextSize(axisTextStyle.getSize());
        xAxis.setTypeface(typeface);
        // The vertical offset is a third of the label size, for example 4 for size 12;
        // updateOffsets doubles it into the bottom margin.
        xAxis.setYOffset(xAxis.getTextSize() / 3f);

        // An existing goal line is restyled in place with the goal text style and line colour.
        if (goalLine != null) {
            goalLine.setTextColor(textColor);
            goalLine.setTypeface(typeface);
            goalLine.setTextSize(textSize);
            goalLine.setLineColor(goalLineColor);
            ((SuperGraphSeriesBase) goalLine).setIndex(goalTintColor);
        }
    }


    /* Period */

    public void setPeriod(GraphPeriod period, int periodPage, long startTs) {
        // Same period: only a page change resets the data and moves the timeline to the new start.
        // Visible range, label count and highlight tolerance depend only on the period, so they
        // are kept.
        if (this.period == period) {
            if (this.periodPage != periodPage) {
                // Any pending live scroll back is dropped before the data it refers to is cleared.
                handler.removeCallbacks(scrollBackTask);

                //history page changed -> reset data first
                resetData();

                Context context = getContext();

                xAxisFormatter.configure(context, period, startTs);

                renderer.setTimeline(context, period, startTs);
            }

            this.periodPage = periodPage;
            return;
        }

        // A new period clears the data, reconfigures formatter and timeline, and recomputes
        // window, labels, snapping step and tolerance below.
        this.period = period;
        this.periodPage = periodPage;

        handler.removeCallbacks(scrollBackTask);

        //period changed first -> reset
        resetData();

        Context context = getContext();

        xAxisFormatter.configure(context, period, startTs);

        renderer.setTimeline(context, period, startTs);

        //reset offsets
        updateOffsets();

        // Live: at most one label per 5 points, so a window of 30 allows min(5, 6) = 5 labels. Tap
        // and drag highlighting are off and the snapping step is 1 pixel.
        if (period == GraphPeriod.LIVE) {
            getXAxis().setLabelCount(Math.min(defaultXLabelsCount, visibleRangeLive / 5), false);
            setHighlightPerTapEnabled(false);
            setHighlightPerDragEnabled(false);
            setHighlightFullBarEnabled(false);
            setVisibleXRange(visibleRangeLive, visibleRangeLive);
            pixelsPerStep = 1;
        } else {
            // History: the window is exactly period.count steps wide, and the snapping step is the
            // view width divided by that count, at least 1. A 720 px view with a count of 24 gives
            // 30 px. Before layout the width is 0, giving 1, and onLayout corrects it.
            getXAxis().setLabelCount(SuperGraphUtils.resolveLabelCount(period, defaultXLabelsCount), true);
            setHighlightPerTapEnabled(false);
            setHighlightPerDragEnabled(false);
            setHighlightFullBarEnabled(false);
            setVisibleXRange(period.count, period.count);
            pixelsPerStep = Math.max(getMeasuredWidth() * 1f / period.count, 1);
        }

        // Tolerance is in x units: a data set whose nearest entry is farther than this from the
        // touched x is reported as missing. THREE_MONTHS, MONTH and DAY allow 3; every other
        // period allows 1.
        switch (period) {
            case THREE_MONTHS:
            case MONTH:
            case DAY: {
                highlightTolerance = 3;
                break;
            }
            default: {
                highlightTolerance = 1;
                break;
            }
        }
    }

    /* Cycle */

    private void startRefreshTimer() {
        // Does nothing while refresh is disabled. Removing first keeps at most one refresh
        // pending, so every call pushes the deadline to 60 seconds from now.
        if (!refreshEnabled) {
            return;
        }

        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 60 * 1000L);
    }

    private void cancelRefreshTimer() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Disabling also cancels a pending refresh; enabling does not start one.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (!refreshEnabled) {
            cancelRefreshTimer();
        }
    }

    /**
     * Non-live views recompute the snapping step whenever the size changes: a width of 1080 with a
     * count of 30 gives 36 px per step.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && period != null && period != GraphPeriod.LIVE) {
            pixelsPerStep = Math.max((r - l) * 1f / period.count, 1);
        }
    }

    /**
     * Extended listener: onSeriesMissing fires when a stream has no point close enough to the
     * highlighted x, onFlingNext when a swipe asks for the next page, and onHighlightStart when a
     * long press begins highlighting.
     */
    public interface SelectionListener extends OnChartValueSelectedListener {
        void onSeriesMissing(int dataIndex, int seriesIndex);
        void onFlingNext();
        void onHighlightStart();
    }

    private void notifySwipe() {
        if (selectionListener != null) {
            selectionListener.onFlingNext();
        }
    }

    /**
     * Returns the listener the base chart calls with selections.
     */
    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return valueSelectedListener;
    }

    private SelectionListener selectionListener;
    /**
     * Only a listener that implements SelectionListener is kept for the extra callbacks; a plain
     * listener does not replace or clear an earlier SelectionListener.
     */
    @Override
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        super.setOnChartValueSelectedListener(l);
        if (l instanceof SelectionListener) {
            this.selectionListener = (SelectionListener) l;
        }
    }

    /* Selection */

    private View highlightBarView = null;

    /**
     * The height of this view positions the highlight marker below it in startHighlight.
     */
    public void setHighlightBarView(View view) {
        this.highlightBarView = view;
    }

    /**
     * Stops the parent from intercepting so a surrounding scroll container cannot take the drag.
     * The marker top is the bar view height minus the parent top plus 13 dp, never below 0: height
     * 150 and top 40 give 110 px plus 13 dp. Dragging is disabled so the finger moves the
     * highlight instead of panning.
     */
    private void startHighlight() {
        getParent().requestDisallowInterceptTouchEvent(true);
        if (highlightBarView != null) {
            View parent = (View) getParent();
            float topOffset = highlightBarView.getHeight() - parent.getTop();
            renderer.setTopOffset(Math.max(topOffset + ThemeHelper.dpToPx(13, getContext()), 0));
        }
        highlightActive = true;
        setDragEnabled(false);
        if (selectionListener != null) {
            selectionListener.onHighlightStart();
        }
    }

    /**
     * Returns early when inactive, so repeated calls notify only once. Resetting lastHighlightX
     * means the next highlight is never skipped as a repeat of the old one.
     */
    private void stopHighlight() {
        if (!highlightActive) return;

        lastHighlightX = Integer.MIN_VALUE;

        highlightActive = false;
        highlightValues((Highlight[]) null);

        setDragEnabled(true);

        if (valueSelectedListener != null) {
            valueSelectedListener.onNothingSelected();
        }
    }

    /**
     * Converts the touch pixel x into a chart x with the left transformer, then returns early if
     * it equals the last highlighted x, so a move that stays on the same value does no work.
     */
    private void highlightAt(float x) {
        if (!highlightActive) return;

        Transformer leftTrans = getTransformer(YAxis.AxisAlignment.LEFT);

        float xVal = (float) leftTrans.getValuesByTouchPoint(x, 0).x;

        if (Float.compare(lastHighlightX, xVal) == 0) {
            return;
        }

        lastHighlightX = xVal;

        // First pass: snap the drawn marker to a nearby point. Every visible line and bar set
        // looks up its closest entry and converts it to pixels. When that entry is within one
        // step, its offset is kept, and later sets overwrite earlier ones, so the last qualifying
        // bar set wins over lines. Touch at 100 px, entry at 112 px, step 30: snapped is 12.
        float snapped = 0;
        boolean shiftNeeded = false;

        //shift selection towards closest point

        int lineCount = lineData.getDataSetCount();
        for (int dataSetIndex = 0; dataSetIndex < lineCount; dataSetIndex++) {
            SuperGraphDataSet dataSet = (SuperGraphDataSet) lineData.getDataSetByIndex(dataSetIndex);
            if (dataSet.isVisible()) {
                int entryIndex = dataSet.getEntryIndex(xVal, dataSet.getYMax(), ChartDataSet.Rounding.CLOSEST);
                if (entryIndex != -1) {
                    Entry e = dataSet.getEntryForIndex(entryIndex);

                    valuePoint[0] = e.getX();
                    valuePoint[1] = e.getY();
                    leftTrans.pointValuesToPixel(valuePoint);

                    float selPointX = valuePoint[0];
                    float diff = selPointX - x;

                    if (Math.abs(diff) < pixelsPerStep) {
                        snapped = diff;
                        shiftNeeded = true;
                    }
                }
            }
        }

        int barCount = barData.getDataSetCount();
        for (int dataSetIndex = 0; dataSetIndex < barCount; dataSetIndex++) {
            GradientBarDataSet dataSet = (GradientBarDataSet) barData.getDataSetByIndex(dataSetIndex);
            if (dataSet.isVisible()) {
                int entryIndex = dataSet.getEntryIndex(xVal, dataSet.getYMax(), ChartDataSet.Rounding.CLOSEST);
                if (entryIndex != -1) {
                    Entry e = dataSet.getEntryForIndex(entryIndex);

                    valuePoint[0] = e.getX();
                    valuePoint[1] = e.getY();
                    leftTrans.pointValuesToPixel(valuePoint);

                    float selPointX = valuePoint[0];
                    float diff = selPointX - x;

                    if (Math.abs(diff) < pixelsPerStep) {
                        snapped = diff;
                        shiftNeeded = true;
                    }
                }
            }
        }

        // Only the drawn x moves; the lookups below still use the unsnapped chart value xVal.
        if (shiftNeeded) {
            x += snapped;
        }

        // The list and array are reused between calls to avoid allocating on every move event.
        highlights.clear();

        // Second pass: one highlight per line data set, visible or not, tagged with lineData's
        // index in chartData so the chart can find the right container.
        int lineDataSetCount = lineData.getDataSetCount();
        int lineIndex = chartData.getDataIndex(lineData);
        for (int dataSetIndex = 0; dataSetIndex < lineDataSetCount; dataSetIndex++) {
            SuperGraphDataSet dataSet = (SuperGraphDataSet) lineData.getDataSetByIndex(dataSetIndex);

            //check if the stream has missing point at the timestamp
            int entryIndex = dataSet.getEntryIndex(xVal, dataSet.getYMax(), ChartDataSet.Rounding.CLOSEST);
            // No closest entry, for example an empty data set: the stream is reported as missing
            // and gets no highlight.
            if (entryIndex == -1) {
                if (selectionListener != null) {
                    selectionListener.onSeriesMissing(lineIndex, dataSetIndex);
                }
                continue;
            }

            Entry e = dataSet.getEntryForIndex(entryIndex);

            valuePoint[0] = e.getX();
            valuePoint[1] = e.getY();
            leftTrans.pointValuesToPixel(valuePoint);

            // The highlight keeps the value position, but it is drawn at the possibly snapped
            // touch x and the entry's pixel y.
            Highlight highlight = new Highlight(xVal, e.getY(), valuePoint[0], valuePoint[1], dataSetIndex, dataSet.getAxisDependency());
            highlight.setDraw(x, valuePoint[1]);
            highlight.setDataIndex(lineIndex);

            highlights.add(highlight);

            // An entry that exists but lies too far away is still drawn, but it is reported as
            // missing rather than selected. With tolerance 1, xVal 10.4 and the nearest x 12, the
            // gap 1.6 exceeds 1.
            if (Math.abs(e.getX() - xVal) > highlightTolerance) {
                if (selectionListener != null) {
                    selectionListener.onSeriesMissing(lineIndex, dataSetIndex);
                }
                continue;
            }

            if (valueSelectedListener != null) {
                valueSelectedListener.onValueSelected(e, highlight);
            }
        }


        // Bars follow the same steps as lines and use barData's index in chartData.
        int barDataSetCount = barData.getDataSetCount();
        int barIndex = chartData.getDataIndex(barData);
        for (int dataSetIndex = 0; dataSetIndex < barDataSetCount; dataSetIndex++) {
            IBarDataSet dataSet = barData.getDataSetByIndex(dataSetIndex);

            int entryIndex = dataSet.getEntryIndex(xVal, dataSet.getYMax(), ChartDataSet.Rounding.CLOSEST);
            if (entryIndex == -1) {
                if (selectionListener != null) {
                    selectionListener.onSeriesMissing(barIndex, dataSetIndex);
                }
                continue;
            }

            Entry e = dataSet.getEntryForIndex(entryIndex);

            valuePoint[0] = e.getX();
            valuePoint[1] = e.getY();
            leftTrans.pointValuesToPixel(valuePoint);

            Highlight highlight = new Highlight(xVal, e.getY(), valuePoint[0], valuePoint[1], dataSetIndex, dataSet.getAxisDependency());
            highlight.setDraw(x, valuePoint[1]);
            highlight.setDataIndex(barIndex);

            highlights.add(highlight);

            if (Math.abs(e.getX() - xVal) > highlightTolerance) {
                if (selectionListener != null) {
                    selectionListener.onSeriesMissing(barIndex, dataSetIndex);
                }
                continue;
            }

            if (valueSelectedListener != null) {
                valueSelectedListener.onValueSelected(e, highlight);
            }
        }

        // The array is reallocated only when the highlight count changes; it is filled with lines
        // first, then bars.
        if (highlights.size() != highlightList.length) {
            highlightList = new Highlight[highlights.size()];
        }
        highlights.toArray(highlightList);

        highlightValues(highlightList);
    }

    /**
     * Ends any highlight and removes every data set, then notifies inner containers before
     * chartData and the chart so cached ranges are rebuilt. The X axis returns to minimum 0, one
     * label and an automatic maximum; both Y minimums return to 0, and any goal line is hidden.
     */
    public void resetData() {
        stopHighlight();
        clearRenderers();
        streamHelper.clear();
        lineData.notifyDataChanged();
        barData.notifyDataChanged();
        chartData.notifyDataChanged();
        notifyDataSetChanged();
        invalidate();

        XAxis xAxis = getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setLabelCount(1, true);
        xAxis.resetAxisMaximum();

        YAxis yLeft = getAxisLeft();
        YAxis yRight = getAxisRight();
        yLeft.setAxisMinimum(0);
        yRight.setAxisMinimum(0);

        if (goalLine != null) {
            goalLine.setEnabled(false);
        }
    }

    /**
     * Visible points count for LIVE data.
     *
     * @param visibleRangeLive the visible points window
     */
    public void setVisibleRangeLive(int visibleRangeLive) {
        // labelStep is the window divided by the default label count in integer arithmetic: 30 / 5
        // = 6 x units per label.
        this.visibleRangeLive = visibleRangeLive;
        labelStep = visibleRangeLive / defaultXLabelsCount;
    }

    /* Set series for current period */

    private int defaultXLabelsCount = 5;
    /**
     * Field initialisers run in textual order and both operands are declared above, so this starts
     * at 30 / 5 = 6.
     */
    private int labelStep = visibleRangeLive / defaultXLabelsCount;
    private int areaAlpha = 255;
    private int binaryFillAlpha = 255;
    private int barAlpha = 255;

    private SuperGraphAxisRenderer leftYAxisRenderer;
    private SuperGraphAxisRenderer rightYAxisRenderer;

    /**
     * Keeps labelStep in step with the new count, using the same division as setVisibleRangeLive.
     */
    public void setDefaultXLabelsCount(int defaultXLabelsCount) {
        this.defaultXLabelsCount = defaultXLabelsCount;
        labelStep = visibleRangeLive / defaultXLabelsCount;
    }

    public int getyAxisLabelsCount() {
        return yAxisLabelsCount;
    }

    public boolean isOverrideAxis() {
        return overrideAxis;
    }

    /**
     * The label states last applied, so offsets are recomputed and the view redrawn only when one
     * of them flips.
     */
    private boolean yAxisEnabled = false;
    private boolean xAxisEnabled = false;
    private int yAxisLabelsCount;
    private boolean overrideAxis;

    /**
     * setPeriod must run first, since a period or page change clears the data sets that the series
     * code below fills in. The start time comes from the live or history field depending on the
     * period.
     */
    public void setGraph(SuperGraph graph, int yAxisLabelsCount, boolean overrideAxis) {
        GraphPeriod period = graph.getPeriod();
        setPeriod(period, graph.getPeriodPage(), period == GraphPeriod.LIVE ? graph.getLiveStartTs() : graph.getHistoryStartTs());

        this.yAxisLabelsCount = yAxisLabelsCount;
        this.overrideAxis = overrideAxis;

        // Override forces both axes on. Y labels otherwise need isYAxisValues and a non-empty
        // graph; X labels need isXAxisValues and are hidden only for an empty live graph.
        boolean yAxisEnabledNow = overrideAxis || (graph.isYAxisValues() && !graph.isEmpty());
        boolean xAxisEnabledNow = overrideAxis || (graph.isXAxisValues() && !(graph.isEmpty() && period == GraphPeriod.LIVE));

        YAxis yLeft = getAxisLeft();
        YAxis yRight = getAxisRight();
        XAxis xAxis = getXAxis();

        if (xAxisEnabledNow != xAxisEnabled || yAxisEnabledNow != yAxisEnabled) {
            yAxisEnabled = yAxisEnabledNow;
            xAxisEnabled = xAxisEnabledNow;
            yLeft.setDrawLabels(yAxisEnabled);
            yRight.setDrawLabels(yAxisEnabled);
            xAxis.setDrawLabels(xAxisEnabled);
            updateOffsets();
            invalidate();
        }

        List<GraphDataStream> dataStreams = graph.getDataStreams();

        // Live data only grows, so updateSeries appends where it can, and the refresh timer is not
        // used. The timeline is reconfigured only when the live start time moves.
        if (period == GraphPeriod.LIVE) {
            //live data is arriving in realtime, not recreating in those cases
            //points needs to be appended
            cancelRefreshTimer();

            updateSeries(dataStreams, overrideAxis, graph.isOverrideYAxis(), yAxisLabelsCount);

            long liveStartTs = graph.getLiveStartTs();
            if (liveStartTs != xAxisFormatter.getStartMillis()) {
                Context context = getContext();
                xAxisFormatter.configure(context, period, liveStartTs);
                renderer.setTimeline(context, period, liveStartTs);
            }
        } else {
            //periods other than live - interval should be strictly fixed
            //and data can be recreated
            startRefreshTimer();
            // previousPageEnd lets the gesture handlers tell whether the window is still on older
            // data; history series are rebuilt only when something differs.
            previousPageEnd = graph.getPreviousPageEnd();
            rebuildSeries(dataStreams, graph.getPeriodStart(), overrideAxis, graph.getHistoryEnd(), graph.isOverrideYAxis(), yAxisLabelsCount);

            xAxisFormatter.setStartMillis(graph.getHistoryStartTs());
            renderer.setStartTimestamp(graph.getHistoryStartTs());
        }

        // Y labels always use the requested count and are forced to spread evenly over the range.
        yLeft.setLabelCount(yAxisLabelsCount, true);
        yRight.setLabelCount(yAxisLabelsCount, true);

        // An empty chart hides X labels even when they are enabled, and the next non-empty update
        // shows them again.
        if (isEmpty() && xAxisEnabled) {
            xAxis.setDrawLabels(false);
            invalidate();
        } else if (xAxisEnabled && !xAxis.isDrawLabelsEnabled()) {
            xAxis.setDrawLabels(true);
            invalidate();
        }
    }

    /**
     * True if any stream uses smoothing; updateSeries then always rebuilds.
     */
    private boolean hasCubicSmoothing(List<GraphDataStream> dataStreams) {
        for (GraphDataStream stream : dataStreams) {
            if (stream.isCubicSmoothingEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Full rebuild when streamHelper reports a scale change, when the stored data set count
     * differs from the stream count, when touch is off and needsRebuild finds a difference, or
     * when any stream is smoothed. Otherwise only values past each data set's count are appended.
     */
    private void updateSeries(List<GraphDataStream> dataStreams, boolean tagMode, boolean overrideYAxis, int yAxisLabelsCount) {
        float maxXAmongAll = 0;

        if (streamHelper.update(dataStreams, tagMode, overrideYAxis, true, yAxisLabelsCount)
                || renderers.size() != dataStreams.size()
                || (!touchEnabled && needsRebuild(dataStreams))
                || hasCubicSmoothing(dataStreams)) {

            clearRenderers();

            // The index also advances for skipped streams, so renderer keys and streamHelper
            // indices keep matching list positions.
            int dataSetIndex = 0;
            for (GraphDataStream dataStream : dataStreams) {
                if (!dataStream.isLiveSupported()) {
                    dataSetIndex++;
                    continue;
                }

                storeStreamAxis(dataStream, dataSetIndex);

                ArrayList<Value> values = dataStream.getValues();

                for (Value value : values) {
                    maxXAmongAll = Math.max(maxXAmongAll, value.x);
                }

                ChartDataSet renderer = createRenderer(dataStream, dataSetIndex);
                renderer.setVisible(dataStream.isVisible());
                // For line sets, selectedIndex records how many raw values have been used;
                // getPointCount reads it back, since the entry count alone need not equal the
                // value count.
                if (renderer instanceof SuperGraphDataSet) {
                    ((SuperGraphDataSet) renderer).setSelectedIndex(values.size());
                }
                // Each set follows the axis streamHelper assigned to its index, and the right axis
                // is used otherwise.
                renderer.setAxisDependency(streamHelper.isOnAxis(dataSetIndex, YAxis.AxisAlignment.LEFT) ? YAxis.AxisAlignment.LEFT : YAxis.AxisAlignment.RIGHT);
                dataSetIndex++;
            }

            // Both Y axes share one maximum, so left and right series are plotted on the same
            // scale.
            float maxY = streamHelper.getAxisMaximum();

            YAxis yLeft = getAxisLeft();
            YAxis yRight = getAxisRight();

            yLeft.setAxisMaximum(maxY);
            yRight.setAxisMaximum(maxY);

            renderer.setVisibleEntryCount(dataStreams.size());

        } else {
            //append only the new points to the existing data sets
            int dataSetIndex = 0;
            for (GraphDataStream dataStream : dataStreams) {
                if (!dataStream.isLiveSupported()) {
                    dataSetIndex++;
                    continue;
                }

                storeStreamAxis(dataStream, dataSetIndex);

                ArrayList<Value> values = dataStream.getValues();

                // Values before pointCount are already in the set: with 40 values and pointCount
                // 37, only values 37, 38 and 39 are added.
                int pointCount = getPointCount(dataSetIndex);
                ChartDataSet dataSet = renderers.get(dataSetIndex);
                dataSet.setVisible(dataStream.isVisible());

                int size = values.size();
                if (size > pointCount) {
                    if (dataSet instanceof GradientBarDataSet) {
                        GradientBarDataSet barDataSet = (GradientBarDataSet) dataSet;
                        for (; pointCount < size; pointCount++) {
                            Value value = values.get(pointCount);
                            barDataSet.addEntry(SuperGraphUtils.toEntry(dataSetIndex, value, streamHelper));
                            maxXAmongAll = Math.max(maxXAmongAll, value.x);
                        }
                        // The bar minimum is refreshed only for HEIGHT scale without a Y override.
                        if (dataStream.getYAxisScale() == YAxisScale.HEIGHT && !overrideYAxis) {
                            barDataSet.setMinValue(streamHelper.getMinValue(dataSetIndex));
                        }
                        barDataSet.notifyDataSetChanged();
                    } else if (dataSet instanceof SuperGraphDataSet) {
                        SuperGraphDataSet lineDataSet = (SuperGraphDataSet) dataSet;
                        // Entries for the new range are computed, any equal entries are removed,
                        // and then all are added, so the range is replaced rather than duplicated.
                        if (dataStream.isCubicSmoothingEnabled()) {
                            //replace the interpolated points of the new range
                            List<Entry> points = SuperGraphUtils.interpolateRange(dataSetIndex, values, streamHelper, pointCount, size, 10);
                            for (Entry point : points) {
                                lineDataSet.removeEntry(point);
                            }
                            lineDataSet.notifyDataSetChanged();
                            for (Entry point : points) {
                                lineDataSet.addEntry(point);
                            }
                            for (; pointCount < size; pointCount++) {
                                maxXAmongAll = Math.max(maxXAmongAll, values.get(pointCount).x);
                            }
                        } else {
                            // Binary values are thresholded at the midpoint of the split pin
                            // range: min 0 and max 1 give 0.5.
                            boolean isBinary = dataStream.getGraphType() == GraphType.BINARY;
                            for (; pointCount < size; pointCount++) {
                                Value value = values.get(pointCount);
                                if (isBinary) {
                                    float min = dataStream.getSplitPin().getMin();
                                    float max = dataStream.getSplitPin().getMax();
                                    lineDataSet.addEntry(SuperGraphUtils.toThresholdPoint(dataSetIndex, value, (max + min) / 2f, min, max, streamHelper));
                                } else {
                                    lineDataSet.addEntry(SuperGraphUtils.toPoint(dataSetIndex, value, streamHelper));
                                }
                                maxXAmongAll = Math.max(maxXAmongAll, value.x);
                            }
                            // Records the new consumed count so the next update appends only later
                            // values.
                            lineDataSet.setSelectedIndex(size);
                            lineDataSet.notifyDataSetChanged();
                        }
                        lineDataSet.setMinValue(streamHelper.getMinValue(dataSetIndex));
                        lineDataSet.setMaxValue(streamHelper.getMaxValue(dataSetIndex));
                    }
                }

                dataSetIndex++;
            }

            // Also keeps the previous maximum, so in the append path the newest edge never moves
            // left.
            maxXAmongAll = Math.max(maxXAmongAll, dataMaxX);
        }

        barData.notifyDataChanged();
        lineData.notifyDataChanged();
        chartData.notifyDataChanged();
        notifyDataSetChanged();
        updateOffsets();

        this.dataMaxX = maxXAmongAll;

        // With more data than the window, the view is moved so the newest point sits at the right
        // edge. Otherwise it stays at 0 with fewer labels: maxX 20 and labelStep 6 give min(5, 20
        // / 6) = 3 labels.
        setVisibleXRange(visibleRangeLive, visibleRangeLive);
        int labelsCount = defaultXLabelsCount;
        if (maxXAmongAll > visibleRangeLive) {
            moveViewToX(maxXAmongAll - visibleRangeLive);
        } else {
            moveViewToX(0f);
            labelsCount = Math.min(defaultXLabelsCount, (int) maxXAmongAll / labelStep);
        }
        getXAxis().setLabelCount(labelsCount, true);
    }

    /**
     * Always removes index 0 until each container is empty, then forgets all keys and tells the
     * renderer nothing is visible.
     */
    private void clearRenderers() {
        while (lineData.getDataSetCount() > 0) {
            lineData.removeDataSet(0);
        }

        while (barData.getDataSetCount() > 0) {
            barData.removeDataSet(0);
        }

        renderers.clear();

        renderer.setVisibleEntryCount(0);
    }


    /**
     * If streamHelper reports no change and needsRebuild finds no difference, the existing sets,
     * axes and viewport are all left as they are. On rebuild, any scroll deceleration is stopped
     * first so it does not carry the new data sideways.
     */
    private void rebuildSeries(List<GraphDataStream> dataStreams, long start, boolean tagMode, long end, boolean overrideYAxis, int yAxisLabelsCount) {
        if (streamHelper.update(dataStreams, tagMode, overrideYAxis, false, yAxisLabelsCount) || needsRebuild(dataStreams)) {
            clearRenderers();

            ((BarLineTouchListener) getOnTouchListener()).stopDeceleration();

            int dataSetIndex = 0;
            for (GraphDataStream dataStream : dataStreams) {
                storeStreamAxis(dataStream, dataSetIndex);

                ChartDataSet data = createRenderer(dataStream, dataSetIndex);

                data.setVisible(dataStream.isVisible());
                data.setAxisDependency(streamHelper.isOnAxis(dataSetIndex, YAxis.AxisAlignment.LEFT) ? YAxis.AxisAlignment.LEFT : YAxis.AxisAlignment.RIGHT);

                dataSetIndex++;
            }

            // The count covers every stream, since history rebuilds never skip one.
            renderer.setVisibleEntryCount(dataStreams.size());

            float maxY = streamHelper.getAxisMaximum();

            YAxis yLeft = getAxisLeft();
            // Both Y axes run from 0 to the shared streamHelper maximum.
            yLeft.setAxisMinimum(0);
            yLeft.setAxisMaximum(maxY);

            YAxis yRight = getAxisRight();
            yRight.setAxisMinimum(0);
            yRight.setAxisMaximum(maxY);

            // Periods with a forced label count may lower the default, never raise it: a default
            // of 5 and a period count of 4 give 4.
            int labelsCount = defaultXLabelsCount;
            if (period.isForcedLabelsCount()) {
                labelsCount = Math.min(labelsCount, period.getLabelsCount());
            }

            XAxis xAxis = getXAxis();
            // The axis ends at the history end, the window is period.count wide, and the view
            // starts at the period start.
            xAxis.setAxisMaximum(end);
            xAxis.setLabelCount(labelsCount, true);

            lineData.notifyDataChanged();
            barData.notifyDataChanged();
            chartData.notifyDataChanged();
            notifyDataSetChanged();
            updateOffsets();

            setVisibleXRange(period.count, period.count);
            moveViewToX(start);
        }
    }

    /**
     * Viewport offsets are zeroed and the margin is left to extra offsets. Text 12 with a Y offset
     * of 4 gives a top of 6 and a bottom of 12 + 8 = 20 when X labels are drawn, or 6 when they
     * are not.
     */
    private void updateOffsets() {
        setViewPortOffsets(0, 0, 0, 0);
        if (xAxisEnabled) {
            setExtraOffsets(0, chartXAxis.getTextSize() / 2f, 0, chartXAxis.getTextSize() + chartXAxis.getYOffset() * 2f);
        } else {
            setExtraOffsets(0, chartXAxis.getTextSize() / 2f, 0, chartXAxis.getTextSize() / 2f);
        }
    }

    /**
     * Records the scale and bounds each set was built with so axisChanged can detect later edits.
     */
    private void storeStreamAxis(GraphDataStream dataStream, int index) {
        yAxisScales.put(index, dataStream.getYAxisScale());
        yAxisMinCache.put(index, (int) (dataStream.getYAxisMin() * 100f));
        yAxisMaxCache.put(index, (int) (dataStream.getYAxisMax() * 100f));
        deltaCache.put(index, (int) (dataStream.getDelta() * 100f));
    }

    /**
     * For an index never stored, SparseArray returns null and SparseIntArray returns 0, so a new
     * stream counts as changed unless its scale is null and all its scaled bounds truncate to 0.
     */
    private boolean axisChanged(GraphDataStream dataStream, int index) {
        boolean axisScaleChanged = dataStream.getYAxisScale() != yAxisScales.get(index);
        if (axisScaleChanged) {
            return true;
        }

        if ((int) (dataStream.getYAxisMin() * 100f) != yAxisMinCache.get(index)) {
            return true;
        }
        if ((int) (dataStream.getYAxisMax() * 100f) != yAxisMaxCache.get(index)) {
            return true;
        }
        if ((int) (dataStream.getDelta() * 100f) != deltaCache.get(index)) {
            return true;
        }
        return false;
    }

    /**
     * Per stream, a rebuild is needed if the axis changed, the data set is missing, the value
     * count differs, or the first or last scaled y differs. After that it also compares the total
     * set count and each set's type, colours and missing-point mode.
     */
    private boolean needsRebuild(List<GraphDataStream> dataStreams) {
        boolean needRebuild = false;
        int dataSetIndex = 0;
        // The loop stops once needRebuild is set, and the breaks below leave it early as well.
        for (Iterator<GraphDataStream> iterator = dataStreams.iterator(); iterator.hasNext() && !needRebuild; dataSetIndex++) {
            GraphDataStream dataStream = iterator.next();

            if (axisChanged(dataStream, dataSetIndex)) {
                return true;
            }

            ChartDataSet dataSet = renderers.get(dataSetIndex);
            if (dataSet == null) {
                needRebuild = true;
                break;
            }

            List<Entry> entries = dataSet.getValues();
            ArrayList<Value> newValues = dataStream.getValues();
            if (entries.size() != newValues.size()) {
                needRebuild = true;
                break;
            }

            if (newValues.isEmpty()) {
                continue;
            }

            // Only the first and last points are compared, so interior changes with unchanged ends
            // and count are kept as they are.
            float y = streamHelper.scaleValue(dataSetIndex, newValues.get(0).y);
            if (Float.compare(entries.get(0).getY(), y) != 0) {
                needRebuild = true;
                break;
            }

            int lastEntryIndex = entries.size() - 1;
            y = streamHelper.scaleValue(dataSetIndex, newValues.get(lastEntryIndex).y);
            if (Float.compare(entries.get(lastEntryIndex).getY(), y) != 0) {
                needRebuild = true;
            }
        }

        if (!needRebuild) {
            // A count mismatch across both containers also forces a rebuild before per-set types
            // and colours are compared.
            if (chartData.getDataSetCount() != dataStreams.size()) {
                needRebuild = true;
            } else {
                int index = 0;
                for (GraphDataStream dataStream : dataStreams) {
                    ChartDataSet dataSet = renderers.get(index);
                    int dataStreamColor = dataStream.getColor();

                    // A bar set must still be a BAR stream, and its colours must equal the
                    // resolved gradient or the plain stream colour.
                    if (dataSet instanceof GradientBarDataSet) {
                        if (dataStream.getGraphType() != GraphType.BAR) {
                            return true;
                        }

                        if (ColorUtils.isGradient(dataStreamColor)) {
                            GradientBarDataSet gradientBarDataSet = (GradientBarDataSet) dataSet;
                            int[] styledGradient = ColorUtils.resolveGradient(dataStreamColor, themeColorHelper);
                            if (!Arrays.equals(gradientBarDataSet.getColors(), styledGradient)) {
                                return true;
                            }
                        } else {
                            if (dataSet.getColor() != dataStreamColor) {
                                return true;
                            }
                        }
                    } else {
                        if (dataStream.getGraphType() == GraphType.BAR) {
                            return true;
                        }

                        // A line set must not have become BAR, and its show-above flag must still
                        // match connect-missing-points.
                        SuperGraphDataSet superGraphDataSet = (SuperGraphDataSet) dataSet;
                        boolean showSavedAbove = superGraphDataSet.isShowAbove();
                        boolean connectMissingPoints = dataStream.isConnectMissingPointsEnabled();
                        if (connectMissingPoints != showSavedAbove) {
                            return true;
                        }

                        if (ColorUtils.isGradient(dataStreamColor)) {
                            int[] styledGradient = ColorUtils.resolveGradient(dataStreamColor, themeColorHelper);
                            if (!Arrays.equals(superGraphDataSet.getGradientColors(), styledGradient)) {
                                return true;
                            }
                        } else {
                            if (dataSet.getColor() != dataStreamColor) {
                                return true;
                            }
                        }
                    }
                    index++;
                }
            }
        }

        return needRebuild;
    }

    /**
     * Converts the stream's values through streamHelper, stores the set under the stream index,
     * styles it and adds it to lineData or barData. The binding gives streamHelper the container's
     * index in chartData, the set's index inside that container and the stream index, so it can
     * map drawn sets back to streams.
     */
    public ChartDataSet<? extends Entry> createRenderer(GraphDataStream dataStream, int index) {
        GraphType graphType = dataStream.getGraphType();
        switch (graphType) {
            case BAR: {
                List<BarEntry> points = SuperGraphUtils.toEntries(index, dataStream.getValues(), streamHelper);

                GradientBarDataSet dataSet = new GradientBarDataSet(points, dataStream.getTitle());
                dataSet.setMinValue(streamHelper.getMinValue(index));
                dataSet.setMaxValue(streamHelper.getMaxValue(index));

                renderers.put(index, dataSet);

                styleRenderer(dataStream, dataSet);

                dataSet.setVisible(streamHelper.isVisible(index));
                barData.addDataSet(dataSet);

                streamHelper.bindDataSet(
                        chartData.getDataIndex(barData),
                        barData.getIndexOfDataSet(dataSet),
                        index);

                return dataSet;
            }
            // Binary streams become stepped lines thresholded at the stream's flip value between
            // the split pin bounds; only a minimum is set on them.
            case BINARY: {
                float min = dataStream.getSplitPin().getMin();
                float max = dataStream.getSplitPin().getMax();
                float axisFlip = dataStream.getFlip();
                List<Entry> points = SuperGraphUtils.toThresholdPoints(index, dataStream.getValues(), axisFlip, min, max, streamHelper);
                SuperGraphDataSet dataSet = new SuperGraphDataSet(points, dataStream.getTitle(), index);
                dataSet.setMode(LineMode.Mode.STEPPED);

                dataSet.setMinValue(streamHelper.getMinValue(index));
                dataSet.setShowAbove(dataStream.isConnectMissingPointsEnabled());

                renderers.put(index, dataSet);

                styleRenderer(dataStream, dataSet);

                dataSet.setVisible(streamHelper.isVisible(index));
                lineData.addDataSet(dataSet);

                streamHelper.bindDataSet(
                        chartData.getDataIndex(lineData),
                        lineData.getIndexOfDataSet(dataSet),
                        index);

                return dataSet;
            }
            // Every other graph type becomes a line, spline-interpolated when smoothing is on and
            // point-for-point otherwise.
            default: {
                List<Entry> points;
                if (dataStream.isCubicSmoothingEnabled()) {
                    points = SuperGraphUtils.interpolateSpline(index, dataStream.getValues(), streamHelper);
                } else {
                    points = SuperGraphUtils.toPoints(index, dataStream.getValues(), streamHelper);
                }

                SuperGraphDataSet dataSet = new SuperGraphDataSet(points, dataStream.getTitle(), index);
                dataSet.setShowAbove(dataStream.isConnectMissingPointsEnabled());

                dataSet.setMinValue(streamHelper.getMinValue(index));
                dataSet.setMaxValue(streamHelper.getMaxValue(index));

                renderers.put(index, dataSet);

                styleRenderer(dataStream, dataSet);

                dataSet.setVisible(streamHelper.isVisible(index));

                lineData.addDataSet(dataSet);

                streamHelper.bindDataSet(
                        chartData.getDataIndex(lineData),
                        lineData.getIndexOfDataSet(dataSet),
                        index);

                return dataSet;
            }
        }
    }

    /**
     * Updates both the data set and streamHelper; an unknown index changes nothing but still
     * redraws.
     */
    public void setSeriesVisible(int index, boolean visible) {
        ChartDataSet dataSet = renderers.get(index);
        if (dataSet != null) {
            dataSet.setVisible(visible);
            streamHelper.setVisible(index, visible);
        }
        invalidate();
    }


    /**
     * Three fill alphas passed with gradient colours; setAppTheme replaces them only when exactly
     * three are configured.
     */
    private int[] gradientAlphas = new int[] {255, 255, 255};

    /**
     * Applies colours and drawing options per type. It reads the theme fields at call time, so
     * later theme changes reach only sets created afterwards.
     */
    private void styleRenderer(GraphDataStream dataStream, ChartDataSet dataSet) {
        int dataStreamColor = dataStream.getColor();

        if (dataSet instanceof SuperGraphDataSet) {
            SuperGraphDataSet lineDataSet = (SuperGraphDataSet) dataSet;
            lineDataSet.resetColors();
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawValues(false);
            lineDataSet.setLineWidth(2f);

            GraphType graphType = dataStream.getGraphType();

            boolean isBinary = graphType == GraphType.BINARY;

            lineDataSet.setDrawFilled(true);
            // Binary fills use their own alpha; every other line type uses the area alpha.
            lineDataSet.setFillAlpha(isBinary ? binaryFillAlpha : areaAlpha);
            lineDataSet.setFillColor(dataStreamColor);
            lineDataSet.setHighlightLineWidth(1f);
            lineDataSet.setColor(dataStreamColor);

            // FILLED_LINE turns off show-below; other types keep the data set's default.
            if (graphType == GraphType.FILLED_LINE) {
                lineDataSet.setShowBelow(false);
            }

            // Gradient colours are resolved through the theme palette; plain colours get only the
            // secondary alphas.
            if (ColorUtils.isGradient(dataStreamColor)) {
                int[] styledGradient = ColorUtils.resolveGradient(dataStreamColor, themeColorHelper);
                lineDataSet.setColors(styledGradient, gradientAlphas);
            } else {
                lineDataSet.setSecondaryColors(gradientAlphas);
            }

            // Binary is always stepped. Cubic curves at 0.3 need both smoothing and
            // connect-missing-points; everything else is drawn linear.
            if (isBinary) {
                lineDataSet.setMode(LineMode.Mode.STEPPED);
                lineDataSet.setCubicIntensity(1f);
            } else if (dataStream.isCubicSmoothingEnabled() && dataStream.isConnectMissingPointsEnabled()) {
                lineDataSet.setMode(LineMode.Mode.CUBIC_BEZIER);
                lineDataSet.setCubicIntensity(0.3f);
            } else {
                lineDataSet.setMode(LineMode.Mode.LINEAR);
                lineDataSet.setCubicIntensity(1f);
            }
        } else if (dataSet instanceof GradientBarDataSet) {
            GradientBarDataSet barDataSet = (GradientBarDataSet) dataSet;

            barDataSet.setDrawValues(false);
            barDataSet.setColorWithAlpha(dataStreamColor, barAlpha);
            barDataSet.setBorderWidth(0f);
            if (ColorUtils.isGradient(dataStreamColor)) {
                int[] styledGradient = ColorUtils.resolveGradient(dataStreamColor, themeColorHelper);
                if (styledGradient != null && styledGradient.length > 0) {
                    barDataSet.setColors(styledGradient);
                }
            }
        }
    }

    /**
     * The pixel distance within which highlightAt snaps the marker to a point.
     */
    private float pixelsPerStep = 1f;

    /**
     * Line sets report their consumed value count, bar sets their entry count, and a missing set
     * reports 0, so everything is appended.
     */
    private int getPointCount(int dataSetIndex) {
        ChartDataSet dataSet = renderers.get(dataSetIndex);
        if (dataSet == null) {
            return 0;
        }

        if (dataSet instanceof SuperGraphDataSet) {
            SuperGraphDataSet superGraphDataSet = (SuperGraphDataSet) dataSet;
            return superGraphDataSet.getSelectedIndex();
        } else {
            return dataSet.getEntryCount();
        }
    }

    /* Events */

    private GestureDetectorCompat gestureDetector;
    /**
     * Last down or move x, used by onLongPress because the long-press callback arrives after the
     * finger may have moved.
     */
    private float touchDownX;
    private boolean highlightActive = false;
    /**
     * Integer.MIN_VALUE works as a marker that no real highlight x will equal, so the first
     * highlight after a stop always runs.
     */
    private float lastHighlightX = Integer.MIN_VALUE;
    /**
     * In x units; setPeriod sets it to 3 or 1.
     */
    private int highlightTolerance = 1;

    private final LinkedList<Highlight> highlights = new LinkedList<>();
    private Highlight[] highlightList = new Highlight[0];
    private long previousPageEnd = 0;


    /**
     * Runs on the main thread one minute after the last startRefreshTimer, and checks both
     * conditions again in case they changed while it was pending.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshListener != null && refreshEnabled) {
                refreshListener.onRefresh(SuperGraphChart.this);
            }
        }
    };

    /**
     * -1 means no swipe since the last finger up. Resetting it on up lets each new gesture swipe
     * at once, while one gesture can swipe at most once per 3 seconds.
     */
    private long lastFlingTime = -1;
    private boolean refreshEnabled = false;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // When the left edge is past previousPageEnd, the newest page is already shown, so the
        // fling is left to the base chart. A vertical travel over 250 px counts as page scrolling.
        // A rightward move over 50 px at over 200 px per second asks for the next page.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            //check if we got latest information
            if (Float.compare(getLowestVisibleX(), previousPageEnd) > 0) {
                startRefreshTimer();
                return false;
            }

            //check if user swipe on vertical direction, which may means scrolling
            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                startRefreshTimer();
                return false;
            }

            getParent().requestDisallowInterceptTouchEvent(true);

            // Only rightward swipes count: e2 is the later event, so a positive difference means
            // the finger moved right.
            if (e2.getX() - e1.getX() > 50) {
                if (Math.abs(velocityX) > 200) {
                    //flinging
                    if (lastFlingTime == -1 || System.currentTimeMillis() - lastFlingTime >= 3000) {
                        //swipe page at most once per 3 seconds
                        lastFlingTime = System.currentTimeMillis();
                        notifySwipe();
                    }
                }
            }

            return true;
        }

        // The detector reports distance as previous minus current position, so distanceX below 0
        // means the finger moved right, which requests the next page under the same 3-second limit
        // as flings.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            //check if we got latest information
            if (Float.compare(getLowestVisibleX(), previousPageEnd) > 0) {
                startRefreshTimer();
                return false;
            }

            getParent().requestDisallowInterceptTouchEvent(true);

            if (distanceX < 0) {
                startRefreshTimer();
                if (lastFlingTime == -1 || System.currentTimeMillis() - lastFlingTime >= 3000) {
                    //swipe page at most once per 3 seconds
                    lastFlingTime = System.currentTimeMillis();
                    notifySwipe();
                }
            }

            return true;
        }

        // Uses the last recorded touch x, since the long-press callback event holds the original
        // down position.
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            startRefreshTimer();
            startHighlight();
            highlightAt(touchDownX);
        }


        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };

    /**
     * Non-live touches feed the gesture detector and track the x for long press and highlighting;
     * lifting or cancelling releases the parent and ends the highlight. While a highlight is
     * active every event is consumed, so the base chart does not pan; live touches go straight to
     * the base chart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (period != GraphPeriod.LIVE) {
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = event.getX();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    touchDownX = event.getX();
                    if (highlightActive) {
                        startRefreshTimer();
                        highlightAt(event.getX());
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    lastFlingTime = -1;
                    startRefreshTimer();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    stopHighlight();
                    break;
                }
            }
        }

        // Returning true here keeps the base chart from also dragging or zooming under the
        // highlight.
        if (highlightActive) {
            return true;
        }

        return super.onTouchEvent(event);
    }

}
