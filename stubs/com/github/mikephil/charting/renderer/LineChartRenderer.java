// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each visible line set as straight segments between its entries, with optional circles. */
public class LineChartRenderer extends DataRenderer {

    protected final LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            // Sets are drawn in index order, so a later set's lines and circles cover an earlier
            // one's where they cross.
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet set) {
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        int count = set.getEntryCount();
        float[] points = new float[count * 2];
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            points[j * 2] = e.getXIndex();
            // Only the y phase animates; the library also limits points by the x phase and can
            // draw cubic curves and filled areas.
            points[j * 2 + 1] = e.getVal() * mAnimator.getPhaseY();
        }
        trans.pointValuesToPixel(points);

        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(set.getLineWidth());
        mRenderPaint.setColor(set.getColor());
        for (int j = 0; j + 3 < points.length; j += 2) {
            c.drawLine(points[j], points[j + 1], points[j + 2], points[j + 3], mRenderPaint);
        }

        if (set.isDrawCirclesEnabled()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < points.length; j += 2) {
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(points[j], points[j + 1], set.getCircleRadius(), mRenderPaint);
                // The hole is always white here.
                if (set.isDrawCircleHoleEnabled()) {
                    mRenderPaint.setColor(android.graphics.Color.WHITE);
                    c.drawCircle(points[j], points[j + 1], set.getCircleRadius() / 2f, mRenderPaint);
                }
            }
        }
    }

    /** Draws a vertical line at each highlighted x index. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight high : indices) {
            ILineDataSet set = mChart.getLineData().getDataSetByIndex(high.getDataSetIndex());
            if (set == null) {
                continue;
            }
            float[] pts = new float[]{high.getXIndex(), 0f};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            // Only a vertical line over the full content height is drawn; the library also draws a
            // horizontal line at the entry's y value and skips x indices where getYValForXIndex
            // gives NaN.
            c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mHighlightPaint);
        }
    }
}
