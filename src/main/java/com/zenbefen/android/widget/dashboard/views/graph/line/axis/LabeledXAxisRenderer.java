/*
 * Draws the x axis of a line chart in one of two modes. When fixed labels are set, each label and
 * a vertical grid line are placed at evenly spaced slots across the content width, ignoring x
 * values. Without labels, the base class draws the labels, and grid lines are drawn per x index
 * step within the visible range. Lines at label positions use the main grid paint, the rest a
 * secondary copy. In either mode a closing grid line is drawn at the right edge of the content
 * area.
 */
package com.zenbefen.android.widget.dashboard.views.graph.line.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Utils;

public class LabeledXAxisRenderer extends XAxisRenderer {

    private Paint secondaryGridPaint;
    private boolean gridEveryLabel;

    /**
     * When non-null, these labels replace the value-based ones and are spread evenly over the
     * content width.
     */
    private String[] labels;

    public LabeledXAxisRenderer(BarLineChartBase chart) {
        super(chart.getViewPortHandler(), chart.getXAxis(), chart.getRendererLeftYAxis().getTransformer());

        // The secondary paint starts as a copy of the grid paint and is restyled from the axis
        // settings on every grid pass.
        this.secondaryGridPaint = new Paint(mGridPaint);
        this.secondaryGridPaint.setStyle(Paint.Style.STROKE);

        // Left alignment makes each fixed label start at its slot, next to the grid line drawn
        // there.
        getPaintAxisLabels().setTextAlign(Paint.Align.LEFT);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        if (labels != null) {

            final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();

            float[] position = new float[]{0f, 0f};

            RectF contentRect = mViewPortHandler.getContentRect();
            // For example, a 600 px wide content area with 4 labels gives slots 150 px apart,
            // starting at the left edge.
            final float distance = contentRect.width() / labels.length;
            position[0] = contentRect.left;

            for (String label : labels) {
                Utils.drawXAxisValue(c, label, position[0], pos, mAxisLabelPaint, anchor, labelRotationAngleDegrees);
                position[0] += distance;
            }

            for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {

                position[0] = i;
                mTrans.pointValuesToPixel(position);
            }
        } else {
            super.drawLabels(c, pos, anchor);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        super.renderAxisLine(c);
    }

    @Override
    public void renderLimitLineLabel(Canvas c, LimitLine limitLine, float[] position, float yOffset) {
        super.renderLimitLineLabel(c, limitLine, position, yOffset);
    }

    @Override
    public void renderLimitLineLine(Canvas c, LimitLine limitLine, float[] position) {
        super.renderLimitLineLine(c, limitLine, position);
    }

    @Override
    public void renderGridLines(Canvas c) {
        // Draws nothing when grid lines or the whole axis are disabled, including the closing
        // right-edge line.
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled())
            return;

        float[] position = new float[]{0f, 0f};

        //grid paint
        secondaryGridPaint.setColor(mXAxis.getGridColor());
        secondaryGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        secondaryGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());

        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());

        Path gridLinePath = new Path();
        if (labels != null) {
            RectF contentRect = mViewPortHandler.getContentRect();
            final float distance = contentRect.width() / labels.length;
            position[0] = contentRect.left;

            // One line at the left edge of each slot; the right edge of the last slot is covered
            // by the closing line drawn after both branches.
            for (int i = 0, len = labels.length; i < len; i++) {
                gridLinePath.moveTo(position[0], mViewPortHandler.contentBottom());
                gridLinePath.lineTo(position[0], mViewPortHandler.contentTop());
                c.drawPath(gridLinePath, mGridPaint);

                position[0] += distance;

                gridLinePath.reset();
            }
        } else {
            // gridEveryLabel puts a line at every x index; otherwise lines fall only on label
            // positions.
            int step = gridEveryLabel ? 1 : mXAxis.mAxisLabelModulus;
            for (int i = mMinX; i <= mMaxX; i += step) {
                position[0] = i;
                mTrans.pointValuesToPixel(position);

                // Skips lines that map left of the content offset or past the chart's width.
                if (position[0] >= mViewPortHandler.offsetLeft()
                        && position[0] <= mViewPortHandler.getChartWidth()) {

                    gridLinePath.moveTo(position[0], mViewPortHandler.contentBottom());
                    gridLinePath.lineTo(position[0], mViewPortHandler.contentTop());

                    // lines at label positions use the main paint, the others the secondary one
                    Paint paint = (i - mMinX) % mXAxis.mAxisLabelModulus == 0 ? mGridPaint : secondaryGridPaint;
                    // For example, with label modulus 3, mMinX 0 and step 1, indexes 0, 3 and 6
                    // use the main paint.
                    c.drawPath(gridLinePath, paint);
                }

                gridLinePath.reset();
            }
        }

        // Moves the closing line inward by the stroke width so it stays inside the content area.
        float x = mViewPortHandler.contentRight() - mGridPaint.getStrokeWidth();
        gridLinePath.moveTo(x, mViewPortHandler.contentBottom());
        gridLinePath.lineTo(x, mViewPortHandler.contentTop());

        c.drawPath(gridLinePath, mGridPaint);

        gridLinePath.reset();
    }

}
