// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.charting.animation.ChartAnimator;
import com.zenbefen.charting.components.Description;
import com.zenbefen.charting.components.Legend;
import com.zenbefen.charting.components.XAxis;
import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.data.BarData;
import com.zenbefen.charting.data.ChartData;
import com.zenbefen.charting.data.LineData;
import com.zenbefen.charting.highlight.Highlight;
import com.zenbefen.charting.interfaces.dataprovider.BarDataProvider;
import com.zenbefen.charting.interfaces.dataprovider.LineDataProvider;
import com.zenbefen.charting.listener.BarLineTouchListener;
import com.zenbefen.charting.listener.ChartTouchListener;
import com.zenbefen.charting.listener.OnChartGestureListener;
import com.zenbefen.charting.listener.OnChartValueSelectedListener;
import com.zenbefen.charting.renderer.AxisRenderer;
import com.zenbefen.charting.renderer.CombinedChartRenderer;
import com.zenbefen.charting.renderer.DataRenderer;
import com.zenbefen.charting.renderer.XAxisRenderer;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.Utils;
import com.zenbefen.charting.utils.ViewPortHandler;

/**
 * A chart of line and bar data over a float x axis with two y axes. It holds the data, axes,
 * renderers, listeners and view port; onDraw hands the canvas to the axis renderers and the data
 * renderer, and touches go to a BarLineTouchListener (pan, x zoom, fling).
 */
public class ChartBase extends View implements BarDataProvider, LineDataProvider {

    protected boolean touchEnabled = true;
    protected OnChartValueSelectedListener valueSelectedListener;
    protected XAxis chartXAxis;

    private ChartData data;
    private ChartAnimator animator;
    private ViewPortHandler viewPortHandler;
    private YAxis axisLeft;
    private YAxis axisRight;
    private Transformer leftTransformer;
    private Transformer rightTransformer;
    private Legend legend;
    private Description description;
    private XAxisRenderer xAxisRenderer;
    private AxisRenderer leftAxisRenderer;
    private AxisRenderer rightAxisRenderer;
    private DataRenderer renderer;
    private OnChartGestureListener gestureListener;
    private BarLineTouchListener touchListener;
    private Highlight[] highlighted;
    private boolean dragEnabled = true;
    private boolean dragDecelerationEnabled = true;
    private boolean scaleXEnabled = true;
    /**
     * scaleYEnabled, pinchZoom, doubleTapToZoomEnabled and the three highlight flags are private
     * with no getter, so their setters change nothing here; in the library the touch listener
     * reads them.
     */
    private boolean scaleYEnabled = true;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoomEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean highlightFullBarEnabled = false;
    private float visibleXRangeMinimum = 0f;
    private float visibleXRangeMaximum = 0f;
    private final float[] viewPortOffsets = new float[4];
    private final float[] extraOffsets = new float[4];
    private float xChartMin = 0f;
    private float xChartMax = 0f;
    /** An x to scroll to once the view has a size. */
    private float pendingMoveX = Float.NaN;

    public ChartBase(Context context) {
        super(context);
        init();
    }

    public ChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        animator = new ChartAnimator();
        viewPortHandler = new ViewPortHandler();
        legend = new Legend();
        description = new Description();
        chartXAxis = new XAxis();
        axisLeft = new YAxis(YAxis.AxisAlignment.LEFT);
        axisRight = new YAxis(YAxis.AxisAlignment.RIGHT);
        leftTransformer = new Transformer(viewPortHandler);
        rightTransformer = new Transformer(viewPortHandler);
        xAxisRenderer = new XAxisRenderer(viewPortHandler, chartXAxis, leftTransformer);
        leftAxisRenderer = new AxisRenderer(viewPortHandler, axisLeft, leftTransformer);
        rightAxisRenderer = new AxisRenderer(viewPortHandler, axisRight, rightTransformer);
        renderer = new CombinedChartRenderer(this, animator, viewPortHandler);
        touchListener = new BarLineTouchListener(this);
    }

    /* Data */

    public void setData(ChartData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public ChartData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        renderer.initBuffers();
        prepare();
        invalidate();
    }

    /** True while there is no data or no entry in it. */
    public boolean isEmpty() {
        return data == null || data.getEntryCount() <= 0;
    }

    @Override
    public LineData getLineData() {
        return data == null ? null : data.getLineData();
    }

    @Override
    public BarData getBarData() {
        return data == null ? null : data.getBarData();
    }

    /* Parts */

    public XAxis getXAxis() {
        return chartXAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisAlignment axis) {
        return axis == YAxis.AxisAlignment.RIGHT ? axisRight : axisLeft;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisAlignment axis) {
        return axis == YAxis.AxisAlignment.RIGHT ? rightTransformer : leftTransformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisAlignment axis) {
        return getAxis(axis).isInverted();
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        xAxisRenderer = renderer;
    }

    public void setRenderer(DataRenderer renderer) {
        this.renderer = renderer;
    }

    public void setRendererLeftYAxis(AxisRenderer renderer) {
        leftAxisRenderer = renderer;
    }

    public void setRendererRightYAxis(AxisRenderer renderer) {
        rightAxisRenderer = renderer;
    }

    /* Listeners and touch settings */

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        valueSelectedListener = listener;
    }

    public ChartTouchListener getOnTouchListener() {
        return touchListener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDecelerationEnabled = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return dragDecelerationEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    /** Drag offsets (extra scroll room past the data) are not supported; only 0 is used. */
    public void setDragOffsetX(float offset) {
    }

    public void setDragOffsetY(float offset) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBarEnabled = enabled;
    }

    /* Highlight */

    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    /* View port */

    /** Limits the x range in view: the zoom is kept between these two widths. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRangeMinimum = minXRange;
        visibleXRangeMaximum = maxXRange;
        prepare();
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets[0] = left;
        viewPortOffsets[1] = top;
        viewPortOffsets[2] = right;
        viewPortOffsets[3] = bottom;
        prepare();
    }

    /** Extra space around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = Utils.convertDpToPixel(left);
        extraOffsets[1] = Utils.convertDpToPixel(top);
        extraOffsets[2] = Utils.convertDpToPixel(right);
        extraOffsets[3] = Utils.convertDpToPixel(bottom);
        prepare();
    }

    /** Scrolls so x is at the left edge of the content. */
    public void moveViewToX(float x) {
        if (viewPortHandler.contentWidth() <= 0f) {
            pendingMoveX = x;
            return;
        }
        prepare();
        float range = Math.max(xChartMax - xChartMin, 1e-6f);
        float offset = (x - xChartMin) * viewPortHandler.contentWidth() / range * viewPortHandler.getScaleX();
        viewPortHandler.setTransX(-offset);
        prepare();
        invalidate();
    }

    /** Scrolls to x; the stand-in does not animate, so duration is not used. */
    public void moveViewToAnimated(float x, float y, YAxis.AxisAlignment axis, long duration) {
        // y and axis are ignored as well; the library also centres the view vertically on y in
        // that axis' scale.
        moveViewToX(x);
    }

    @Override
    public float getLowestVisibleX() {
        float[] pts = new float[]{viewPortHandler.contentLeft(), 0f};
        leftTransformer.pixelsToValue(pts);
        return Math.max(xChartMin, pts[0]);
    }

    @Override
    public float getHighestVisibleX() {
        float[] pts = new float[]{viewPortHandler.contentRight(), 0f};
        leftTransformer.pixelsToValue(pts);
        return Math.min(xChartMax, pts[0]);
    }

    /** Multiplies the x zoom by factor around pixel x. */
    public void zoomX(float factor, float x) {
        viewPortHandler.setZoom(viewPortHandler.getScaleX() * factor, x - viewPortHandler.contentLeft());
        prepare();
        invalidate();
    }

    /** Pans by dx pixels. */
    public void translateX(float dx) {
        viewPortHandler.setTransX(viewPortHandler.getTransX() + dx);
        prepare();
        invalidate();
    }

    /** Brings axis ranges, label values, content rect, zoom limits and transformers up to date. */
    private void prepare() {
        if (data == null) {
            return;
        }
        chartXAxis.calculate(data.getXMin(), data.getXMax());
        // Both y axes get the range of all the data; the library gives each axis only the range of
        // the data sets bound to it.
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        xChartMin = chartXAxis.getAxisMinimum();
        xChartMax = chartXAxis.getAxisMaximum();

        // The content rect is only the view-port offsets plus the extra offsets; the library makes
        // room for axis labels and legend when no view-port offsets are set, and drops the extra
        // offsets once they are.
        viewPortHandler.restrainViewPort(viewPortOffsets[0] + extraOffsets[0], viewPortOffsets[1] + extraOffsets[1],
                viewPortOffsets[2] + extraOffsets[2], viewPortOffsets[3] + extraOffsets[3]);

        float range = xChartMax - xChartMin;
        float minScale = visibleXRangeMaximum > 0f ? range / visibleXRangeMaximum : 1f;
        float maxScale = visibleXRangeMinimum > 0f ? range / visibleXRangeMinimum : Float.MAX_VALUE;
        viewPortHandler.setScaleXLimits(minScale, maxScale);

        leftTransformer.prepareMatrix(xChartMin, range, axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum());
        rightTransformer.prepareMatrix(xChartMin, range, axisRight.getAxisMinimum(), axisRight.getAxisMaximum() - axisRight.getAxisMinimum());

        leftAxisRenderer.computeAxis(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        rightAxisRenderer.computeAxis(axisRight.getAxisMinimum(), axisRight.getAxisMaximum());
        xAxisRenderer.computeAxis(getLowestVisibleX(), getHighestVisibleX());
    }

    /* View */

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
        prepare();
        if (!Float.isNaN(pendingMoveX)) {
            float x = pendingMoveX;
            pendingMoveX = Float.NaN;
            moveViewToX(x);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        touchListener.stopDeceleration();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        return touchListener.onTouch(this, event);
    }

    /**
     * Draws no legend, description, markers, axis lines or y grid lines, though the library's
     * chart draws them; the legend and description are only held for callers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        prepare();

        xAxisRenderer.renderGridLines(canvas);

        int clipRestoreCount = canvas.save();
        canvas.clipRect(viewPortHandler.getContentRect());
        renderer.drawData(canvas);
        if (highlighted != null && highlighted.length > 0) {
            renderer.drawHighlighted(canvas, highlighted);
        }
        canvas.restoreToCount(clipRestoreCount);
        renderer.drawExtras(canvas);

        leftAxisRenderer.drawLimitLines(canvas);
        rightAxisRenderer.drawLimitLines(canvas);

        xAxisRenderer.renderAxisLabels(canvas);
        leftAxisRenderer.drawAxisLabels(canvas);
        rightAxisRenderer.drawAxisLabels(canvas);
        renderer.drawValues(canvas);
    }
}
