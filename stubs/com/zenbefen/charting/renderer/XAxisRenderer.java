// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenbefen.charting.components.XAxis;
import com.zenbefen.charting.utils.MPPointF;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.ViewPortHandler;

/** Computes the x axis label values for the visible range and draws the labels. */
public class XAxisRenderer {

    protected final ViewPortHandler viewPortHandler;
    protected final XAxis xAxis;
    protected final Transformer transformer;
    protected final Paint labelPaint;
    protected final Paint gridPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer transformer) {
        this.viewPortHandler = viewPortHandler;
        this.xAxis = xAxis;
        this.transformer = transformer;
        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Places the label count evenly over the visible range when forced; otherwise at a round
     * step (whole units with granularity on).
     */
    public void computeAxis(float min, float max) {
        int count = xAxis.getLabelCount();
        float range = max - min;
        if (count <= 0 || range <= 0f || Float.isNaN(range) || Float.isInfinite(range)) {
            xAxis.entries = new float[0];
            xAxis.entryCount = 0;
            return;
        }
        if (xAxis.isForceLabelsEnabled()) {
            float step = range / (count - 1);
            xAxis.entries = new float[count];
            for (int i = 0; i < count; i++) {
                xAxis.entries[i] = min + step * i;
            }
            xAxis.entryCount = count;
        } else {
            float step = range / count;
            if (xAxis.isGranularityEnabled()) {
                // Granularity here rounds the step up to a whole number of at least 1. The library
                // rounds to a significant value no smaller than the axis granularity.
                step = Math.max(1f, (float) Math.ceil(step));
            }
            float first = (float) Math.ceil(min / step) * step;
            int n = (int) Math.floor((max - first) / step) + 1;
            n = Math.max(n, 0);
            xAxis.entries = new float[n];
            for (int i = 0; i < n; i++) {
                xAxis.entries[i] = first + step * i;
            }
            xAxis.entryCount = n;
        }
        // The stub reuses the same array, whereas the library shifts centred entries by half an
        // interval when labels are centred.
        xAxis.centeredEntries = xAxis.entries;
    }

    public void renderAxisLabels(Canvas c) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) {
            return;
        }
        labelPaint.setTypeface(xAxis.getTypeface());
        labelPaint.setTextSize(xAxis.getTextSize());
        labelPaint.setColor(xAxis.getTextColor());
        // Any position other than TOP draws below the content; the library also handles inside and
        // both-sided positions.
        if (xAxis.getPosition() == XAxis.Position.TOP) {
            drawLabels(c, viewPortHandler.contentTop() - xAxis.getYOffset(), new MPPointF(0.5f, 1f));
        } else {
            drawLabels(c, viewPortHandler.contentBottom() + xAxis.getYOffset(), new MPPointF(0.5f, 0f));
        }
    }

    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float[] positions = new float[xAxis.entryCount * 2];
        for (int i = 0; i < xAxis.entryCount; i++) {
            positions[i * 2] = xAxis.entries[i];
        }
        transformer.pointValuesToPixel(positions);
        for (int i = 0; i < positions.length; i += 2) {
            if (viewPortHandler.isInBoundsX(positions[i])) {
                drawLabel(c, xAxis.getFormattedLabel(i / 2), positions[i], pos, anchor, xAxis.getLabelRotationAngle());
            }
        }
    }

    /** Draws one label centred on x; anchor.y 0 puts its top at y, 1 its bottom. */
    protected void drawLabel(Canvas c, String label, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float baseline = y - metrics.ascent - (metrics.descent - metrics.ascent) * anchor.y;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(label, x, baseline, labelPaint);
            c.restore();
        } else {
            c.drawText(label, x, baseline, labelPaint);
        }
    }

    public void renderGridLines(Canvas c) {
        if (!xAxis.isEnabled() || !xAxis.isDrawGridLinesEnabled()) {
            return;
        }
        float[] position = new float[2];
        for (int i = 0; i < xAxis.entryCount; i++) {
            position[0] = xAxis.entries[i];
            transformer.pointValuesToPixel(position);
            c.drawLine(position[0], viewPortHandler.contentTop(), position[0], viewPortHandler.contentBottom(), gridPaint);
        }
    }
}
