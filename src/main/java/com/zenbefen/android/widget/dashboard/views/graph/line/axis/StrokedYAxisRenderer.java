/*
 * Draws y-axis labels as outlined text and adds extra horizontal grid lines. Each label is painted
 * twice: first with a thick stroke in the given color, then with the normal label paint on top.
 * The stroke paint takes its font, size and alignment from the axis before each draw. The grid
 * gets a line at every axis entry plus one halfway between each pair of neighbouring entries.
 */
package com.zenbefen.android.widget.dashboard.views.graph.line.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.renderer.YAxisRenderer;

public class StrokedYAxisRenderer extends YAxisRenderer {

    private final Paint strokePaint;

    public StrokedYAxisRenderer(BarLineChartBase chart, int strokeColor) {
        super(chart.getViewPortHandler(), chart.getAxisLeft(), chart.getRendererLeftYAxis().getTransformer());

        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An 8 px stroke with a bevel join gives a thick outline around each glyph.
        this.strokePaint.setStrokeWidth(8f);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.strokePaint.setColor(strokeColor);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        // Matches the outline font to the labels before the base class positions them and calls
        // drawYLabels.
        strokePaint.setTypeface(mYAxis.getTypeface());
        strokePaint.setTextSize(mYAxis.getTextSize());
        super.renderAxisLabels(c);
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        strokePaint.setTextAlign(mAxisLabelPaint.getTextAlign());
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            String text = mYAxis.getFormattedLabel(i);
            // positions holds x,y pairs, so the y of entry i is at i*2+1. The top entry is drawn
            // only when enabled; it is the last one, so returning ends the loop.
            if (mYAxis.isDrawTopYLabelEntryEnabled() || i < mYAxis.mEntryCount-1) {
                //use strokePaint here
                c.drawText(text, fixedPosition, positions[i*2+1] + offset, strokePaint);
                // The fill pass comes second so the label paint covers the inner part of the
                // stroke, leaving an outline in the stroke color.
                c.drawText(text, fixedPosition, positions[i*2+1] + offset, mAxisLabelPaint);
            } else {
                return;
            }
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isDrawGridLinesEnabled() || !mYAxis.isEnabled())
            return;

        float[] position = new float[2];

        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());

        Path gridLinePath = new Path();

        // Holds the previous entry's pixel y for the halfway line; it is not used for the first
        // entry.
        float prev = 0;
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            position[1] = mYAxis.mEntries[i];
            mTrans.pointValuesToPixel(position);

            gridLinePath.moveTo(mViewPortHandler.offsetLeft(), position[1]);
            gridLinePath.lineTo(mViewPortHandler.contentRight(), position[1]);
            c.drawPath(gridLinePath, mGridPaint);

            gridLinePath.reset();

            // extra line halfway between this entry and the previous one
            if (i > 0) {
                // For example, entries at 400 px and 300 px get an extra line at 350 px.
                gridLinePath.moveTo(mViewPortHandler.offsetLeft(), (position[1] + prev) / 2f);
                gridLinePath.lineTo(mViewPortHandler.contentRight(), (position[1] + prev) / 2f);
                c.drawPath(gridLinePath, mGridPaint);
                gridLinePath.reset();
            }
            prev = position[1];
        }
    }
}
