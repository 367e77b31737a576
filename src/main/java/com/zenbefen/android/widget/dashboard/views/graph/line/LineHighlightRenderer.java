/*
 * Marks each highlighted entry of a line chart with a filled dot in its data set's color, sized by
 * the set's circle radius. Entries beyond the animated x range, or with no y value at their x
 * index, get no dot. The y value is scaled by the vertical animation phase and then mapped to
 * pixels by the transformer of the set's axis.
 */
package com.zenbefen.android.widget.dashboard.views.graph.line;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

class LineHighlightRenderer extends LineChartRenderer {

    LineHighlightRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (Highlight highlight : indices) {
            final int xIndex = highlight.getXIndex();
            ILineDataSet iSet = mChart.getLineData().getDataSetByIndex(highlight.getDataSetIndex());
            mRenderPaint.setColor(iSet.getColor());
            mHighlightPaint.setColor(iSet.getHighLightColor());
            mHighlightPaint.setStrokeWidth(iSet.getHighlightLineWidth());

            // Hides highlights the x animation has not reached yet: with getXChartMax 100 and
            // phase 0.5, indexes above 50 are skipped.
            if (xIndex > mChart.getXChartMax() * mAnimator.getPhaseX())
                continue;

            final float y = iSet.getYValForXIndex(xIndex);

            if (Float.isNaN(y))
                continue;

            // pointValuesToPixel rewrites this array in place, so afterwards index 0 holds the
            // pixel x and index 1 the pixel y.
            float[] values = new float[] { xIndex, y * mAnimator.getPhaseY() };

            mChart.getTransformer(iSet.getAxisDependency()).pointValuesToPixel(values);

            c.drawCircle(values[0], values[1], iSet.getCircleRadius(), mRenderPaint);
        }
    }

}
