// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.zenbefen.charting.animation.ChartAnimator;
import com.zenbefen.charting.data.Entry;
import com.zenbefen.charting.data.LineData;
import com.zenbefen.charting.interfaces.dataprovider.LineDataProvider;
import com.zenbefen.charting.interfaces.datasets.ILineDataSet;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.ViewPortHandler;

/** Draws line sets as straight segments between the visible entries, with an optional fill. */
public class LineChartRenderer extends DataRenderer {

    protected final LineDataProvider chart;
    protected final XBounds xBounds = new XBounds();
    /** Segment points, x/y pairs; grown by subclasses as needed. */
    protected float[] lineBuffer = new float[4];
    protected final Path cubicFillPath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
        this.renderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = chart.getLineData();
        if (lineData == null) {
            return;
        }
        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            ILineDataSet set = lineData.getDataSetByIndex(i);
            if (set.isVisible()) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        if (dataSet.getEntryCount() < 1) {
            return;
        }
        renderPaint.setStrokeWidth(dataSet.getLineWidth());
        renderPaint.setPathEffect(dataSet.getDashPathEffect());
        // Every set is drawn as straight segments with no fill, whatever its mode or fill setting.
        // The library switches to stepped or cubic drawing by mode, and fills when filling is
        // enabled.
        drawLinear(c, dataSet);
        renderPaint.setPathEffect(null);
    }

    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = chart.getTransformer(dataSet.getAxisDependency());
        float phaseY = animator.getPhaseY();
        xBounds.set(chart, dataSet);
        renderPaint.setStyle(Paint.Style.STROKE);
        renderPaint.setColor(dataSet.getColor());
        float[] segment = new float[4];
        for (int j = xBounds.min + 1; j <= xBounds.max; j++) {
            Entry e1 = dataSet.getEntryForIndex(j - 1);
            Entry e2 = dataSet.getEntryForIndex(j);
            segment[0] = e1.getX();
            segment[1] = e1.getY() * phaseY;
            segment[2] = e2.getX();
            segment[3] = e2.getY() * phaseY;
            trans.pointValuesToPixel(segment);
            c.drawLines(segment, renderPaint);
        }
    }

    /** Closes the spline down to the fill line, maps it to pixels and fills it. */
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans, XBounds bounds) {
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, chart);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();
        trans.pathValueToPixel(spline);
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, spline, drawable);
        } else {
            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    /** Fills the path (already in pixels) with the drawable, clipped to the path. */
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        int save = c.save();
        c.clipPath(filledPath);
        drawable.setBounds((int) viewPortHandler.contentLeft(), (int) viewPortHandler.contentTop(),
                (int) viewPortHandler.contentRight(), (int) viewPortHandler.contentBottom());
        drawable.draw(c);
        c.restoreToCount(save);
    }

    /** Fills the path (already in pixels) with the colour at the given alpha (0..255). */
    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        Paint.Style previous = renderPaint.getStyle();
        int color = renderPaint.getColor();
        renderPaint.setStyle(Paint.Style.FILL);
        renderPaint.setColor(Color.argb(fillAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
        c.drawPath(filledPath, renderPaint);
        renderPaint.setColor(color);
        renderPaint.setStyle(previous);
    }
}
