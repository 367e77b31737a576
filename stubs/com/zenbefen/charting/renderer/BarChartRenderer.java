// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenbefen.charting.animation.ChartAnimator;
import com.zenbefen.charting.buffer.BarBuffer;
import com.zenbefen.charting.data.BarData;
import com.zenbefen.charting.interfaces.dataprovider.BarDataProvider;
import com.zenbefen.charting.interfaces.datasets.IBarDataSet;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.ViewPortHandler;

/** Draws bar sets, one buffer of rectangles per set. */
public class BarChartRenderer extends DataRenderer {

    protected final BarDataProvider chart;
    protected BarBuffer[] barBuffers = new BarBuffer[0];
    protected final Paint barBorderPaint;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
        this.barBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void initBuffers() {
        BarData barData = chart.getBarData();
        int count = barData == null ? 0 : barData.getDataSetCount();
        barBuffers = new BarBuffer[count];
        for (int i = 0; i < count; i++) {
            barBuffers[i] = new BarBuffer(barData.getDataSetByIndex(i).getEntryCount() * 4);
        }
    }

    @Override
    public void drawData(Canvas c) {
        BarData barData = chart.getBarData();
        if (barData == null) {
            return;
        }
        if (barBuffers.length != barData.getDataSetCount()) {
            initBuffers();
        }
        for (int i = 0; i < barData.getDataSetCount(); i++) {
            IBarDataSet set = barData.getDataSetByIndex(i);
            if (set.isVisible()) {
                drawDataSet(c, set, i);
            }
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = chart.getTransformer(dataSet.getAxisDependency());
        BarBuffer buffer = barBuffers[index];
        buffer.setPhases(animator.getPhaseX(), animator.getPhaseY());
        buffer.setDataSet(index);
        buffer.setInverted(chart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(chart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);
        renderPaint.setColor(dataSet.getColor());
        // Bars are only filled. The set's border width and colour are never stroked, whereas the
        // library draws a border when the width is above zero.
        for (int j = 0; j < buffer.size(); j += 4) {
            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], renderPaint);
        }
    }
}
