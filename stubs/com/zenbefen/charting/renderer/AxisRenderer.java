// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.zenbefen.charting.components.AxisBase;
import com.zenbefen.charting.components.LimitLine;
import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.Utils;
import com.zenbefen.charting.utils.ViewPortHandler;

import java.util.List;

/** Computes a y axis's label values and draws its labels and limit lines. */
public class AxisRenderer {

    protected final ViewPortHandler viewPortHandler;
    protected final YAxis yAxis;
    /** The same axis as yAxis. */
    protected final AxisBase axis;
    protected final Transformer transformer;
    protected final Paint labelPaint;
    protected final Paint limitLinePaint;
    protected final Paint gridPaint;
    protected final float[] pointsBuffer = new float[2];
    protected final RectF clipRect = new RectF();
    protected final Path limitPath = new Path();

    public AxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer transformer) {
        this.viewPortHandler = viewPortHandler;
        this.yAxis = yAxis;
        this.axis = yAxis;
        this.transformer = transformer;
        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.limitLinePaint.setStyle(Paint.Style.STROKE);
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.STROKE);
    }

    public Transformer getTransformer() {
        return transformer;
    }

    /** Spreads the label count evenly over the axis range, both ends included. */
    public void computeAxis(float min, float max) {
        int count = yAxis.getLabelCount();
        // The labels are always spread evenly. The library does that only when labels are forced;
        // otherwise it picks a rounded interval.
        float step = (max - min) / (count - 1);
        yAxis.entries = new float[count];
        for (int i = 0; i < count; i++) {
            yAxis.entries[i] = min + step * i;
        }
        yAxis.entryCount = count;
    }

    /** The label values as pixel points, x/y pairs with x 0. */
    protected float[] getPositions() {
        float[] positions = new float[yAxis.entryCount * 2];
        for (int i = 0; i < yAxis.entryCount; i++) {
            positions[i * 2 + 1] = yAxis.entries[i];
        }
        transformer.pointValuesToPixel(positions);
        return positions;
    }

    public void drawAxisLabels(Canvas c) {
        if (!yAxis.isEnabled() || !yAxis.isDrawLabelsEnabled()) {
            return;
        }
        labelPaint.setTypeface(yAxis.getTypeface());
        labelPaint.setTextSize(yAxis.getTextSize());
        labelPaint.setColor(yAxis.getTextColor());
        float xPos;
        // Labels always sit just inside the content edge. The library follows the axis label
        // position, which puts them outside the chart by default.
        if (yAxis.getAxisAlignment() == YAxis.AxisAlignment.LEFT) {
            labelPaint.setTextAlign(Paint.Align.LEFT);
            xPos = viewPortHandler.contentLeft() + yAxis.getXOffset();
        } else {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            xPos = viewPortHandler.contentRight() - yAxis.getXOffset();
        }
        float offset = Utils.calcTextHeight(labelPaint, "A") / 2.5f + yAxis.getYOffset();
        drawLabels(c, xPos, getPositions(), offset);
    }

    protected void drawLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        for (int i = 0; i < yAxis.entryCount; i++) {
            c.drawText(yAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, labelPaint);
        }
    }

    /** Draws each enabled limit line across the content, with its label at the right. */
    public void drawLimitLines(Canvas c) {
        List<LimitLine> limitLines = yAxis.getLimitLines();
        for (LimitLine l : limitLines) {
            if (!l.isEnabled()) {
                continue;
            }
            pointsBuffer[0] = 0;
            pointsBuffer[1] = l.getLimit();
            transformer.pointValuesToPixel(pointsBuffer);
            limitLinePaint.setStyle(Paint.Style.STROKE);
            limitLinePaint.setColor(l.getLineColor());
            limitLinePaint.setStrokeWidth(l.getLineWidth());
            limitLinePaint.setPathEffect(l.getDashPathEffect());
            limitPath.reset();
            limitPath.moveTo(viewPortHandler.contentLeft(), pointsBuffer[1]);
            limitPath.lineTo(viewPortHandler.contentRight(), pointsBuffer[1]);
            c.drawPath(limitPath, limitLinePaint);
            String label = l.getLabel();
            if (label != null && !label.isEmpty()) {
                limitLinePaint.setStyle(l.getTextStyle());
                limitLinePaint.setPathEffect(null);
                limitLinePaint.setColor(l.getTextColor());
                limitLinePaint.setTextSize(l.getTextSize());
                limitLinePaint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(label, viewPortHandler.contentRight() - l.getXOffset(), pointsBuffer[1] - l.getYOffset(), limitLinePaint);
            }
        }
    }
}
