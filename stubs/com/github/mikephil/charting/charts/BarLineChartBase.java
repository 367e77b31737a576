// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ChartDataProvider;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart with an x axis of indices and two y axes. It holds the data, axes, renderers and view
 * port, and onDraw hands the canvas to the axis renderers and the data renderer.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View implements ChartDataProvider {

    protected T mData;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected boolean mTouchEnabled = true;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected Highlight[] mIndicesToHighlight;
    /** The x value range the transformers map onto the content width. */
    protected float mXChartMin = 0f;
    protected float mXChartMax = 0f;

    private Legend mLegend;
    private OnChartGestureListener mGestureListener;
    private ChartTouchListener mTouchListener;
    private String mDescription = "";
    private String mNoDataText = "No chart data available.";
    private boolean mDrawGridBackground = true;
    private boolean mScaleXEnabled = true;
    /**
     * mScaleYEnabled and mHighlightPerDragEnabled are stored but never read in this stub, unlike
     * the library, where they switch off y pinch-zoom and highlighting while dragging.
     */
    private boolean mScaleYEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private Paint mInfoPaint;
    private Paint mGridBackgroundPaint;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Creates the axes, transformers and default renderers; subclasses add their data renderer. */
    protected void init() {
        setWillNotDraw(false);
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mLegend = new Legend();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        prepareMatrices();
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    @Override
    public float getXChartMax() {
        return mXChartMax;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public YAxisRenderer getRendererLeftYAxis() {
        return mAxisRendererLeft;
    }

    public void setRendererLeftYAxis(YAxisRenderer renderer) {
        mAxisRendererLeft = renderer;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    public int getXValCount() {
        return mData == null ? 0 : mData.getXValCount();
    }

    /** The number of entries over all data sets. */
    public int getValueCount() {
        return mData == null ? 0 : mData.getYValCount();
    }

    /** The current x zoom of the view port (1 = all x values fit the width). */
    @Override
    public float getScaleX() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleX();
    }

    public int getLowestVisibleXIndex() {
        float[] pts = new float[]{mViewPortHandler.contentLeft(), 0f};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.max(0, (int) Math.ceil(pts[0]));
    }

    public int getHighestVisibleXIndex() {
        float[] pts = new float[]{mViewPortHandler.contentRight(), 0f};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.min(getXValCount() - 1, (int) Math.floor(pts[0]));
    }

    /** Multiplies the x zoom by scaleX around pixel x; the y zoom is not supported. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // Both scaleY and y are ignored here, unlike the library, which zooms both axes around the
        // point (x, y).
        prepareMatrices();
        mViewPortHandler.setZoom(mViewPortHandler.getScaleX() * scaleX, x - mViewPortHandler.contentLeft());
        prepareMatrices();
        invalidate();
    }

    /** Scrolls so the given x index is at the left edge of the content. */
    public void moveViewToX(float xIndex) {
        prepareMatrices();
        float delta = Math.max(mXChartMax - mXChartMin, 1f);
        float offset = (xIndex - mXChartMin) * mViewPortHandler.contentWidth() / delta * mViewPortHandler.getScaleX();
        mViewPortHandler.setTransX(-offset);
        prepareMatrices();
        invalidate();
    }

    /** Pans by dx pixels. */
    public void translateX(float dx) {
        mViewPortHandler.setTransX(mViewPortHandler.getTransX() + dx);
        prepareMatrices();
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (mTouchListener == null) {
            mTouchListener = new ChartTouchListener(this);
        }
        return mTouchListener.onTouch(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        prepareMatrices();
    }

    /** Sets the x range of the data; bar charts widen it by half a bar on each side. */
    protected void calcXRange() {
        mXChartMin = 0f;
        mXChartMax = Math.max(getXValCount() - 1, 0);
    }

    protected float getDataYMin() {
        return mData.getYMin();
    }

    protected float getDataYMax() {
        return mData.getYMax();
    }

    /** Brings ranges, axis entries, offsets and transformers up to date with data and size. */
    protected void prepareMatrices() {
        if (mData == null) {
            return;
        }
        calcXRange();
        mAxisLeft.calculate(getDataYMin(), getDataYMax());
        mAxisRight.calculate(getDataYMin(), getDataYMax());
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        calculateOffsets();
        float deltaX = Math.max(mXChartMax - mXChartMin, 1f);
        mLeftAxisTransformer.prepareMatrix(mXChartMin, deltaX, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrix(mXChartMin, deltaX, mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum);
        mXAxis.setValues(mData.getXVals());
        float[] pts = new float[]{mViewPortHandler.contentLeft(), 0f, mViewPortHandler.contentRight(), 0f};
        mLeftAxisTransformer.pixelsToValue(pts);
        mXAxisRenderer.computeAxis(pts[0], pts[2]);
    }

    private void calculateOffsets() {
        // Only left-axis labels and x-axis labels widen the margins in this stub, while the
        // library also leaves room for right-axis labels and the legend.
        float min = 15f * getResources().getDisplayMetrics().density;
        float left = min;
        float top = min;
        float right = min;
        float bottom = min;
        Paint paint = new Paint();
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()
                && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            paint.setTypeface(mAxisLeft.getTypeface());
            paint.setTextSize(mAxisLeft.getTextSize());
            float widest = 0f;
            for (int i = 0; i < mAxisLeft.mEntryCount; i++) {
                widest = Math.max(widest, paint.measureText(mAxisLeft.getFormattedLabel(i)));
            }
            left += widest + mAxisLeft.getXOffset() * 2f;
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float labelHeight = mXAxis.getTextSize() * 1.5f + mXAxis.getYOffset();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                top += labelHeight;
            } else {
                bottom += labelHeight;
            }
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        prepareMatrices();

        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);

        int clipRestoreCount = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        // Only data and highlights are drawn inside the clip, unlike the library, whose onDraw
        // also draws the value labels and the legend.
        mRenderer.drawData(canvas);
        if (mIndicesToHighlight != null && mIndicesToHighlight.length > 0) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        canvas.restoreToCount(clipRestoreCount);

        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);

        if (!mDescription.isEmpty()) {
            mInfoPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 10f, getHeight() - 10f, mInfoPaint);
            mInfoPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
