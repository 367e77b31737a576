// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws the x axis line, its vertical grid lines and its labels below the content. */
public class XAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mGridPaint;
    protected final Paint mAxisLinePaint;
    protected final Paint mAxisLabelPaint;
    protected final Paint mLimitLinePaint;
    /** The x index range in view, set by computeAxis. */
    protected int mMinX = 0;
    protected int mMaxX = 0;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mXAxis = xAxis;
        this.mTrans = trans;
        this.mGridPaint = new Paint();
        this.mGridPaint.setStyle(Paint.Style.STROKE);
        this.mAxisLinePaint = new Paint();
        this.mAxisLinePaint.setStyle(Paint.Style.STROKE);
        // Text alignment stays at Paint's default LEFT, so each x label starts at its index's
        // pixel; the library's renderer centres x labels on them.
        this.mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }

    /**
     * Takes the visible x range and picks the label step so labels (plus the configured space)
     * do not overlap.
     */
    public void computeAxis(float xValMin, float xValMax) {
        List<String> values = mXAxis.getValues();
        mMinX = Math.max(0, (int) Math.floor(xValMin));
        mMaxX = Math.min(values.size() - 1, (int) Math.ceil(xValMax));

        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float widest = 0f;
        for (String value : values) {
            widest = Math.max(widest, mAxisLabelPaint.measureText(value == null ? "" : value));
        }
        widest += mXAxis.getSpaceBetweenLabels() * mAxisLabelPaint.measureText("h");
        float[] pts = new float[]{0f, 0f, 1f, 0f};
        mTrans.pointValuesToPixel(pts);
        float pixelsPerIndex = Math.abs(pts[2] - pts[0]);
        mXAxis.mAxisLabelModulus = pixelsPerIndex <= 0f ? 1 : Math.max(1, (int) Math.ceil(widest / pixelsPerIndex));
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        // Every position other than TOP puts the labels below the content bottom; the library also
        // handles its inside and both-sided positions.
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            drawLabels(c, mViewPortHandler.contentTop() - mXAxis.getYOffset(), new PointF(0.5f, 1f));
        } else {
            drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.getYOffset(), new PointF(0.5f, 0f));
        }
    }

    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        List<String> values = mXAxis.getValues();
        float[] position = new float[]{0f, 0f};
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
            position[0] = i;
            mTrans.pointValuesToPixel(position);
            // This only tests the label's anchor x; when first and last clipping is to be avoided,
            // the library also moves the edge labels inward.
            if (position[0] >= mViewPortHandler.contentLeft() && position[0] <= mViewPortHandler.contentRight()) {
                String label = values.get(i);
                Utils.drawXAxisValue(c, label == null ? "" : label, position[0], pos, mAxisLabelPaint, anchor, mXAxis.getLabelRotationAngle());
            }
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        // One line is drawn, on top for TOP and at the bottom otherwise; the library draws both
        // lines for a both-sided axis.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        float[] position = new float[]{0f, 0f};
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
            position[0] = i;
            mTrans.pointValuesToPixel(position);
            if (position[0] >= mViewPortHandler.contentLeft() && position[0] <= mViewPortHandler.contentRight()) {
                c.drawLine(position[0], mViewPortHandler.contentTop(), position[0], mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
    }

    /** Draws a vertical limit line at position[0] (pixels). */
    public void renderLimitLineLine(Canvas c, LimitLine limitLine, float[] position) {
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
        mLimitLinePaint.setColor(limitLine.getLineColor());
        mLimitLinePaint.setStrokeWidth(limitLine.getLineWidth());
        c.drawLine(position[0], mViewPortHandler.contentTop(), position[0], mViewPortHandler.contentBottom(), mLimitLinePaint);
    }

    /** Draws a limit line's label beside it, yOffset below the content top. */
    public void renderLimitLineLabel(Canvas c, LimitLine limitLine, float[] position, float yOffset) {
        String label = limitLine.getLabel();
        if (label == null || label.isEmpty()) {
            return;
        }
        mLimitLinePaint.setStyle(Paint.Style.FILL);
        mLimitLinePaint.setColor(limitLine.getTextColor());
        mLimitLinePaint.setTextSize(limitLine.getTextSize());
        c.drawText(label, position[0] + limitLine.getLineWidth() + limitLine.getXOffset(),
                mViewPortHandler.contentTop() + yOffset + mLimitLinePaint.getTextSize(), mLimitLinePaint);
    }
}
