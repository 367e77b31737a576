// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws bars. Bar i of set s (of n sets) is centred at x = groupSpace * i + i * n + s +
 * groupSpace / 2 and spans one x unit less the bar space.
 */
public class BarChartRenderer extends DataRenderer {

    protected final BarDataProvider mChart;
    protected final RectF mBarRect = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
        this.mHighlightPaint.setStyle(android.graphics.Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        int setCount = data.getDataSetCount();
        float groupSpace = data.getGroupSpace();
        for (int s = 0; s < setCount; s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            if (!set.isVisible()) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mRenderPaint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                int i = e.getXIndex();
                float x = groupSpace * i + i * setCount + s + groupSpace / 2f;
                // Only the y animation phase is applied; the library also uses the x phase and
                // draws stacks, shadows and value labels, none of which happen here.
                prepareBarHighlight(x, e.getVal() * mAnimator.getPhaseY(), 0f, set.getBarSpace() / 2f, trans);
                c.drawRect(mBarRect, mRenderPaint);
            }
        }
    }

    /** Sets mBarRect to the bar at x from y1 to y2, in pixels. */
    protected void prepareBarHighlight(float x, float y1, float y2, float barspaceHalf, Transformer trans) {
        mBarRect.set(x - 0.5f + barspaceHalf, y1, x + 0.5f - barspaceHalf, y2);
        trans.rectValueToPixel(mBarRect);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        for (Highlight high : indices) {
            IBarDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            if (set == null) {
                continue;
            }
            BarEntry e = set.getEntryForXIndex(high.getXIndex());
            // The stack index and isDrawHighlightArrowEnabled are ignored; the library highlights
            // the stack segment from getRange and draws an arrow when enabled.
            if (e == null || e.getXIndex() != high.getXIndex()) {
                continue;
            }
            int i = e.getXIndex();
            float x = data.getGroupSpace() * i + i * data.getDataSetCount() + high.getDataSetIndex() + data.getGroupSpace() / 2f;
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            // The full value is used, not scaled by the animation phase as in drawData, whereas
            // the library applies the phase to highlighted bars too.
            prepareBarHighlight(x, e.getVal(), 0f, set.getBarSpace() / 2f, mChart.getTransformer(set.getAxisDependency()));
            c.drawRect(mBarRect, mHighlightPaint);
        }
    }
}
