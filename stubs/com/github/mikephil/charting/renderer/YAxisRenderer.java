// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Computes a y axis's label entries and draws its labels, line and horizontal grid lines. */
public class YAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final YAxis mYAxis;
    protected final Transformer mTrans;
    protected final Paint mGridPaint;
    protected final Paint mAxisLinePaint;
    protected final Paint mAxisLabelPaint;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mYAxis = yAxis;
        this.mTrans = trans;
        this.mGridPaint = new Paint();
        this.mGridPaint.setStyle(Paint.Style.STROKE);
        this.mAxisLinePaint = new Paint();
        this.mAxisLinePaint.setStyle(Paint.Style.STROKE);
        this.mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public Transformer getTransformer() {
        return mTrans;
    }

    /** Spreads the label count evenly over the axis range, both ends included. */
    public void computeAxis(float yMin, float yMax) {
        int count = mYAxis.getLabelCount();
        // The entries split the range evenly with unrounded steps; unless the label count is
        // forced, the library rounds the step to a readable interval.
        float step = (yMax - yMin) / (count - 1);
        mYAxis.mEntries = new float[count];
        for (int i = 0; i < count; i++) {
            mYAxis.mEntries[i] = yMin + step * i;
        }
        mYAxis.mEntryCount = count;
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            positions[i * 2 + 1] = mYAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(positions);

        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());

        float xPos;
        // The x position ignores the axis dependency, so a right axis's labels are also placed
        // from the left offset; the library places them from the content's right edge.
        if (mYAxis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
            xPos = mViewPortHandler.offsetLeft() - mYAxis.getXOffset();
        } else {
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            xPos = mViewPortHandler.offsetLeft() + mYAxis.getXOffset();
        }
        float offset = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2.5f + mYAxis.getYOffset();
        drawYLabels(c, xPos, positions, offset);
    }

    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            if (!mYAxis.isDrawTopYLabelEntryEnabled() && i >= mYAxis.mEntryCount - 1) {
                return;
            }
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
        float[] position = new float[2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            position[1] = mYAxis.mEntries[i];
            mTrans.pointValuesToPixel(position);
            c.drawLine(mViewPortHandler.contentLeft(), position[1], mViewPortHandler.contentRight(), position[1], mGridPaint);
        }
    }
}
