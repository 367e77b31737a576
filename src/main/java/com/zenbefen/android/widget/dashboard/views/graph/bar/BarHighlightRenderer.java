/*
 * Highlights touched bars on a bar chart and can draw an arrow next to each highlighted bar. For
 * each highlight it looks up the data set and entry, skips highlights that are out of range or do
 * not match an entry, and works out the bar's x position in value space from the group spacing. It
 * then fills the bar's highlight rectangle, using the touched stack segment's range for stacked
 * bars and the span from zero to the entry's value otherwise. If the chart enables arrows, it
 * builds a small triangle in value space and maps it to pixels with the data set's transformer.
 */
package com.zenbefen.android.widget.dashboard.views.graph.bar;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarHighlightRenderer extends BarChartRenderer {

    public BarHighlightRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Draws the highlight values that where previously stored in the mHighlights array for the chart.
     * Will do nothing if no values have been stored in the highlights array
     *
     * @param c The canvas instance
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight indices[]) {
        // The data set count is part of the x layout below, since bars of all sets are placed next
        // to each other inside each group.
        int setCount = mChart.getBarData().getDataSetCount();

        for (Highlight high : indices) {

            int xIndex = high.getXIndex(); // get the
            // x-position

            int dataSetIndex = high.getDataSetIndex();

            IBarDataSet set = mChart.getBarData().getDataSetByIndex(dataSetIndex);

            if (set == null) {
                continue;
            }

            // Half the bar spacing is trimmed from each side of the highlight rectangle.
            float barspaceHalf = set.getBarSpace() / 2f;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            // setColor resets the alpha, so the highlight alpha has to be set after it.
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());

            // check outofbounds
            if (xIndex < 0 || xIndex >= mChart.getXChartMax()
                    * mAnimator.getPhaseX() / setCount) {
                // Skips negative indices and indices beyond the per-set share of the chart's x
                // maximum, scaled by the X animation phase, so bars not yet revealed by an
                // animation get no highlight.
                continue;
            }

            BarEntry e = set.getEntryForXIndex(xIndex);

            // Skips highlights whose index has no entry of its own in this set.
            if (e == null || e.getXIndex() != xIndex)
                continue;

            float groupspace = mChart.getBarData().getGroupSpace();

            boolean stackedBar = high.getStackIndex() >= 0;

            // calculate the correct x-position
            float x = groupspace * xIndex
                    + (xIndex * setCount + dataSetIndex
                    + groupspace / 2f);

            // Position before this: group spacing times the index, plus one unit for each earlier
            // bar, plus half a group space. Example: groupspace 0.8, xIndex 3, one set, set 0
            // gives 2.4 + 3 + 0 + 0.4 = 5.8.
            float posY, zeroY;
            if (stackedBar) {
                // Stacked bars highlight only the touched segment's range; the Y animation phase
                // is applied when the rectangle is mapped to pixels.
                posY = high.getRange().from;
                zeroY = high.getRange().to;
            } else {
                // Non-stacked bars are highlighted from zero up to the entry's value.
                posY = e.getVal();
                zeroY = 0;
            }

            // Fills the inherited mBarRect with the highlight's pixel rectangle, which is drawn
            // right after.
            prepareBarHighlight(x, posY, zeroY, barspaceHalf, trans);

            c.drawRect(mBarRect, mHighlightPaint);

            if (mChart.isDrawHighlightArrowEnabled()) {
                // The arrow is always drawn fully opaque, whatever the data set's highlight alpha.
                mHighlightPaint.setAlpha(0xFF);

                // distance between highlight arrow and bar
                float offsetY = mAnimator.getPhaseY() * 0.07f;

                // The matrix's scale entries give value units per pixel on each axis, and their
                // ratio converts a width in x units into the same pixel length in y units.
                float[] pts = new float[9];
                trans.getPixelToValueMatrix().getValues(pts);

                float yValScaleFactor = Math.abs(pts[Matrix.MSCALE_Y] / pts[Matrix.MSCALE_X]);

                // The arrow is half the bar spacing wide, and its vertical half-height is that
                // width converted into y units, so the tip keeps its shape at any zoom.
                float arrowWidth = set.getBarSpace() / 2f;
                float yOffset = arrowWidth * yValScaleFactor;

                boolean isPosVal = posY > -zeroY;
                Path arrow = new Path();
                // Moves the arrow's tip 0.4 x units to the right of the bar's computed position;
                // the triangle then opens further to the right.
                x += 0.4f;
                arrow.moveTo(x, posY + offsetY);
                arrow.lineTo(x + arrowWidth, posY + offsetY - yOffset);
                arrow.lineTo(x + arrowWidth, posY + offsetY + yOffset);
                // The path is built in value units and converted to pixels in place before
                // drawing.
                trans.pathValueToPixel(arrow);

                c.drawPath(arrow, mHighlightPaint);
            }
        }
    }
}
