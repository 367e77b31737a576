/*
 * Renders the Y-axis labels and limit lines of a multi-stream graph. It asks a ChartScale taken
 * from the chart which streams sit on which side, and for their colours, value ranges and label
 * formatting. drawAxisLabels either draws one shared column of axis-entry labels, or walks the
 * streams and lets drawStreamLabel place each stream's column next to the previous one, moving an
 * x offset outward from the edge. Every label is drawn twice at the same point, first with a thick
 * stroked outline paint and then with the normal label paint. drawLimitLines draws each enabled
 * limit line clipped to the content area, can shade the area above or below it, and right-aligns
 * its label at the content edge.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.charting.components.LimitLine;
import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.renderer.AxisRenderer;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.Utils;

import java.util.List;

class SuperGraphAxisRenderer extends AxisRenderer {

    /**
     * Reused scratch pair for value-to-pixel conversion. Only index 1, the y value, is ever set
     * and read; index 0 keeps its initial zero.
     */
    private final float[] pointBuffer = new float[2];

    /**
     * Supplies each stream's side, visibility, colour, min/max, labels and formatting. It is taken
     * from the chart in the constructor.
     */
    private final ChartScale streamHelper;
    /**
     * Gap in pixels (4dp) left between the end of a limit line and its label.
     */
    private float padding;

    /**
     * Fill used to shade the region above or below a right-side limit line.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stroked copy of the label paint, drawn under each label. Its typeface, size and alignment
     * are re-synced with labelPaint before every label pass.
     */
    private Paint outlinePaint;

    SuperGraphAxisRenderer(SuperGraphChart chart, YAxis yAxis) {
        // The transformer is chosen by the axis alignment, so values map to pixels with the scale
        // of this axis' side.
        super(chart.getViewPortHandler(), yAxis, chart.getTransformer(yAxis.getAxisAlignment()));

        fillPaint.setStyle(Paint.Style.FILL);
        padding = ThemeHelper.dpToPx(4, chart.getContext());

        streamHelper = chart.getStreamHelper();

        // Copied from labelPaint after super has set it up, so it starts with the same text
        // settings. The 8px bevel-joined stroke then becomes the halo around each glyph.
        outlinePaint = new Paint(labelPaint);
        outlinePaint.setStrokeWidth(8);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.BEVEL);
    }

    /**
     * Only RIGHT_TOP and RIGHT_BOTTOM count as the right side; every other position returns true.
     */
    private static boolean isLeftSide(LimitLine.LabelPosition position) {
        switch (position) {
            case RIGHT_TOP:
            case RIGHT_BOTTOM:
                return false;
            default:
                return true;
        }
    }

    /**
     * Sets the halo colour behind every axis label; the text itself keeps labelPaint's colour.
     */
    public void setOutlineColor(int color) {
        outlinePaint.setColor(color);
    }

    @Override
    public void drawAxisLabels(Canvas c) {
        if (yAxis.isEnabled()) {

            if (!yAxis.isDrawLabelsEnabled())
                return;

            // Pixel positions of the axis entries as x,y pairs, so entry i's row is at index
            // i*2+1.
            float[] positions = getPositions();

            labelPaint.setTypeface(yAxis.getTypeface());
            labelPaint.setTextSize(yAxis.getTextSize());
            outlinePaint.setTypeface(yAxis.getTypeface());
            outlinePaint.setTextSize(yAxis.getTextSize());

            float baseXs = yAxis.getXOffset();
            // Shifts each baseline down so the text sits roughly centred on its row: the height of
            // "A" divided by 2.5, plus the axis y offset. For example, a 10px glyph height with
            // zero offset moves the baseline 4px down.
            float textOffset = Utils.calcTextHeight(labelPaint, "A") / 2.5f + yAxis.getYOffset();

            // On a shared axis every stream uses a single column of entry labels in the axis text
            // colour, formatted by the helper rather than per stream.
            if (streamHelper.isSharedAxis()) {
                int count = yAxis.entryCount;
                final float xOffset = baseXs;
                float maxTextRight = 0;

                labelPaint.setColor(yAxis.getTextColor());

                labelPaint.setTextAlign(Paint.Align.LEFT);
                outlinePaint.setTextAlign(Paint.Align.LEFT);
                for (int i = 0; i < count; i++) {

                    float value = yAxis.entries[i];
                    String text = streamHelper.formatAxisValue(value);
                    float y = positions[i * 2 + 1] + textOffset;
                    c.drawText(text, xOffset, y, outlinePaint);
                    c.drawText(text, xOffset, y, labelPaint);
                    maxTextRight = Math.max(maxTextRight, labelPaint.measureText(text));
                }
            } else {
                YAxis.AxisAlignment align = yAxis.getAxisAlignment();
                float xOffset;
                int direction;

                // Left-axis columns start at baseXs and grow rightwards with left-aligned text.
                // Right-axis columns start at contentRight minus baseXs and grow leftwards,
                // right-aligned. direction is the sign applied to each column width when
                // advancing.
                if (align == YAxis.AxisAlignment.LEFT) {
                    xOffset = baseXs;
                    direction = 1;

                    labelPaint.setTextAlign(Paint.Align.LEFT);
                    outlinePaint.setTextAlign(Paint.Align.LEFT);
                } else {
                    xOffset = viewPortHandler.contentRight() - baseXs;
                    direction = -1;

                    labelPaint.setTextAlign(Paint.Align.RIGHT);
                    outlinePaint.setTextAlign(Paint.Align.RIGHT);
                }

                int count = streamHelper.getStreamCount();

                // With four streams in two pairs whose last pair is swapped, stream 3 is laid out
                // before stream 2, so their columns trade places. Otherwise streams go in index
                // order.
                if (count == 4 && streamHelper.hasPairedStreams() && streamHelper.isLastPairSwapped()) {
                    xOffset = drawStreamLabel(c, positions, baseXs, textOffset, align, xOffset, direction, 0);
                    xOffset = drawStreamLabel(c, positions, baseXs, textOffset, align, xOffset, direction, 1);
                    xOffset = drawStreamLabel(c, positions, baseXs, textOffset, align, xOffset, direction, 3);
                    xOffset = drawStreamLabel(c, positions, baseXs, textOffset, align, xOffset, direction, 2);
                } else {
                    for (int i = 0; i < count; i++) {
                        xOffset = drawStreamLabel(c, positions, baseXs, textOffset, align, xOffset, direction, i);
                    }
                }

                // Column drawing recolours labelPaint for each stream, so the axis text colour is
                // restored afterwards.
                labelPaint.setColor(yAxis.getTextColor());
            }
        }
    }

    /**
     * Draws or reserves the label column of stream pin and returns the x offset for the next
     * column. A stream on the other side, or with a hidden axis, leaves xOffset unchanged. A
     * stream whose labels are off still advances by the width its labels would take, so later
     * columns keep their place. Each visible stream moves the offset by its column width plus
     * baseXs in the given direction.
     */
    private float drawStreamLabel(Canvas c, float[] positions, float baseXs, float textOffset, YAxis.AxisAlignment align, float xOffset, int direction, int pin) {
        if (streamHelper.isOnSide(pin, align) && streamHelper.isAxisVisible(pin)) {
            if (streamHelper.shouldDrawLabels(pin)) {
                // Min-max-only streams show just two labels, at the pixel rows of their min and
                // max, in the colour the helper gives for value 0.
                if (streamHelper.isMinMaxOnly(pin)) {
                    labelPaint.setColor(streamHelper.getColor(pin, 0));

                    Transformer t = getTransformer();

                    final float low = streamHelper.getMin(pin);
                    final float high = streamHelper.getMax(pin);

                    // Only y matters here: set the value, convert it in place, then read back the
                    // pixel row.
                    pointBuffer[1] = low;
                    t.pointValuesToPixel(pointBuffer);
                    float yLow = pointBuffer[1];

                    pointBuffer[1] = high;
                    t.pointValuesToPixel(pointBuffer);
                    float yHigh = pointBuffer[1];

                    float distance = Math.abs(yHigh - yLow);

                    float spacing = labelPaint.getFontSpacing();
                    String labelHigh = streamHelper.getMaxLabel(pin);
                    String labelLow = streamHelper.getMinLabel(pin);

                    float labelWidth = Math.max(labelPaint.measureText(labelLow), labelPaint.measureText(labelHigh));

                    // Both labels are drawn only when their rows are at least one font spacing
                    // apart. For example, with 30px spacing and a range spanning 20px nothing is
                    // drawn, but the column width is still added below.
                    if (Float.compare(distance, spacing) >= 0) {
                        c.drawText(labelHigh, xOffset, yHigh + textOffset, outlinePaint);
                        c.drawText(labelLow, xOffset, yLow + textOffset, outlinePaint);
                        c.drawText(labelHigh, xOffset, yHigh + textOffset, labelPaint);
                        c.drawText(labelLow, xOffset, yLow + textOffset, labelPaint);
                    }

                    xOffset += labelWidth * direction;
                } else {
                    // drawColumnLabels returns the widest label it drew, which becomes this
                    // column's width.
                    xOffset += drawColumnLabels(c, xOffset, positions, pin, textOffset) * direction;
                }
            } else {
                if (streamHelper.isMinMaxOnly(pin)) {
                    String labelHigh = streamHelper.getMaxLabel(pin);
                    String labelLow = streamHelper.getMinLabel(pin);

                    float labelWidth = Math.max(labelPaint.measureText(labelLow), labelPaint.measureText(labelHigh));

                    xOffset += labelWidth * direction;
                } else {
                    // The reserved width is that of the widest axis entry as this stream would
                    // format it.
                    float labelWidth = 0;
                    int count = yAxis.entryCount;
                    for (int i = 0; i < count; i++) {
                        float value = yAxis.entries[i];
                        String label = streamHelper.formatValue(pin, value);
                        labelWidth = Math.max(labelWidth, labelPaint.measureText(label));
                    }

                    xOffset += labelWidth * direction;
                }
            }

            xOffset += baseXs * direction;
        }

        return xOffset;
    }

    /**
     * Draws one stream's column of value labels at x = baseXs and returns the widest label width.
     * Streams that use axis entries get a label on each entry row. Other streams get evenly
     * stepped values from their own min to max, mapped to pixels through the transformer. Each
     * label's colour comes from the helper for its value.
     */
    private float drawColumnLabels(Canvas c, float baseXs, float[] positions, int pin, float textOffset) {
        float maxTextRight = 0;

        if (streamHelper.usesAxisEntries(pin)) {
            int count = yAxis.entryCount;
            final float xOffset = baseXs;

            for (int i = 0; i < count; i++) {
                float value = yAxis.entries[i];
                labelPaint.setColor(streamHelper.getColor(pin, value));

                String text = streamHelper.formatValue(pin, value);
                float y = positions[i * 2 + 1] + textOffset;
                c.drawText(text, xOffset, y, outlinePaint);
                c.drawText(text, xOffset, y, labelPaint);
                maxTextRight = Math.max(maxTextRight, labelPaint.measureText(text));
            }
        } else {
            Transformer t = getTransformer();

            final float low = streamHelper.getMin(pin);
            final float high = streamHelper.getMax(pin);

            pointBuffer[1] = low;
            t.pointValuesToPixel(pointBuffer);
            float yLow = pointBuffer[1];

            pointBuffer[1] = high;
            t.pointValuesToPixel(pointBuffer);
            float yHigh = pointBuffer[1];

            float screenDistance = Math.abs(yHigh - yLow);

            float spacing = labelPaint.getFontSpacing();

            // When the stream's range covers less than one font spacing on screen, nothing is
            // drawn. The width of its min label, measured with the outline paint, is still
            // returned to reserve the column.
            if (Float.compare(screenDistance, spacing) < 0) {
                String text = streamHelper.formatValue(pin, low);
                maxTextRight = outlinePaint.measureText(text);
            } else {
                // Pixel span between the first and the last axis entry rows.
                float axisDistance = positions[1] - positions[yAxis.entryCount * 2 - 1];
                float virtualItemCount = axis.getLabelCount();
                // The axis label count is scaled by the share of the axis span this stream covers,
                // then capped by how many font spacings fit. For example, 6 labels on a 300px
                // axis, a stream spanning 150px and 40px spacing give min(3, 3) = 3 steps.
                int visibleLabelItemCount = (int) (virtualItemCount * screenDistance / axisDistance);
                int actualLabelCount = (int) (screenDistance / spacing);

                if (actualLabelCount < visibleLabelItemCount) {
                    visibleLabelItemCount = actualLabelCount;
                }

                // Step in value units. With 3 steps from 0 to 90 the loop labels 0, 30, 60 and 90;
                // float rounding can leave the final value just above high, and then the last
                // label is skipped.
                float diffValue = (high - low) / visibleLabelItemCount;

                final float xOffset = baseXs;
                float value = low;
                while (value <= high) {
                    labelPaint.setColor(streamHelper.getColor(pin, value));

                    String text = streamHelper.formatValue(pin, value);

                    pointBuffer[1] = value;
                    t.pointValuesToPixel(pointBuffer);

                    float textWidth = labelPaint.measureText(text);

                    c.drawText(text, xOffset, pointBuffer[1] + textOffset, outlinePaint);
                    c.drawText(text, xOffset, pointBuffer[1] + textOffset, labelPaint);
                    maxTextRight = Math.max(maxTextRight, textWidth);

                    value += diffValue;
                }
            }
        }

        return maxTextRight;
    }

    @Override
    protected void drawLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        final int from = !yAxis.isDrawFirstLabelEnabled() ? 1 : 0;
        final int to = yAxis.isDrawLastLabelEnabled() ? yAxis.entryCount : yAxis.entryCount - 1;

        for (int i = from; i < to; i++) {

            String text = yAxis.getFormattedLabel(i);

            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, outlinePaint);
            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, labelPaint);
        }
    }

    @Override
    public void drawLimitLines(Canvas c) {
        List<LimitLine> limitLines = yAxis.getLimitLines();

        if (limitLines == null || limitLines.size() <= 0)
            return;

        // pointsBuffer is scratch space inherited from the base renderer. x is zeroed because only
        // y is converted.
        float[] pts = pointsBuffer;
        pts[0] = 0;
        pts[1] = 0;

        Path limitLinePath = this.limitPath;
        limitLinePath.reset();

        for (int i = 0; i < limitLines.size(); i++) {

            LimitLine l = limitLines.get(i);

            if (!l.isEnabled())
                continue;

            pts[1] = l.getLimit();

            transformer.pointValuesToPixel(pts);

            String label = l.getLabel();
            final boolean hasLabel = !TextUtils.isEmpty(label);
            float labelWidth = 0;
            LimitLine.LabelPosition position = l.getLabelPosition();
            final boolean isLeft = isLeftSide(position);

            if (hasLabel) {
                // Text settings are applied before measuring, so the width matches the label as it
                // is drawn later.
                limitLinePaint.setStyle(l.getTextStyle());
                limitLinePaint.setPathEffect(null);
                limitLinePaint.setColor(l.getTextColor());
                limitLinePaint.setTypeface(l.getTypeface());
                limitLinePaint.setStrokeWidth(0.5f);
                limitLinePaint.setTextSize(l.getTextSize());
                // The line stops this far, plus padding, before contentRight so it does not run
                // under the right-aligned label.
                labelWidth = limitLinePaint.measureText(label);
            }

            // A line is skipped entirely, label included, when half a font spacing around it would
            // cross the content bottom or top.
            if (pts[1] + limitLinePaint.getFontSpacing() / 2 > viewPortHandler.contentBottom())
                continue;
            if (pts[1] - limitLinePaint.getFontSpacing() / 2 < viewPortHandler.contentTop())
                continue;

            int clipRestoreCount = c.save();

            clipRect.set(viewPortHandler.getContentRect());
            // The negative inset grows the clip vertically by the line width, so a line at the
            // very edge is not cut in half.
            clipRect.inset(0, -l.getLineWidth());
            c.clipRect(clipRect);

            // draw the limit-line
            limitLinePaint.setStyle(Paint.Style.STROKE);
            limitLinePaint.setColor(l.getLineColor());
            limitLinePaint.setStrokeWidth(l.getLineWidth());
            limitLinePaint.setPathEffect(l.getDashPathEffect());

            limitLinePath.moveTo(viewPortHandler.contentLeft(), pts[1]);
            limitLinePath.lineTo(viewPortHandler.contentRight() - labelWidth - padding, pts[1]);

            c.drawPath(limitLinePath, limitLinePaint);
            // Reset so the next limit line starts with an empty path.
            limitLinePath.reset();

            // Right-side positions also shade the content area from the line up to the top
            // (RIGHT_TOP) or down to the bottom (RIGHT_BOTTOM). The shade colour comes from a
            // series' getIndex, or otherwise from the line colour just set on limitLinePaint.
            if (!isLeft) {
                if (l instanceof SuperGraphSeriesBase) {
                    SuperGraphSeriesBase base = (SuperGraphSeriesBase) l;
                    fillPaint.setColor(base.getIndex());
                } else {
                    fillPaint.setColor(limitLinePaint.getColor());
                }

                if (position == LimitLine.LabelPosition.RIGHT_TOP) {
                    c.drawRect(
                            viewPortHandler.contentLeft(), viewPortHandler.contentTop(),
                            viewPortHandler.contentRight(), pts[1],
                            fillPaint);
                } else if (position == LimitLine.LabelPosition.RIGHT_BOTTOM) {
                    c.drawRect(
                            viewPortHandler.contentLeft(), pts[1],
                            viewPortHandler.contentRight(), viewPortHandler.contentBottom(),
                            fillPaint);
                }
            }

            // draw the label, if any
            if (hasLabel) {
                // Text settings are applied again because the line setup above replaced the style,
                // colour, stroke width and path effect.
                limitLinePaint.setStyle(l.getTextStyle());
                limitLinePaint.setPathEffect(null);
                limitLinePaint.setColor(l.getTextColor());
                limitLinePaint.setTypeface(l.getTypeface());
                limitLinePaint.setStrokeWidth(0.5f);
                limitLinePaint.setTextSize(l.getTextSize());

                limitLinePaint.setTextAlign(Paint.Align.RIGHT);
                final float xOffset = viewPortHandler.contentRight();

                // The label is right-aligned at contentRight, with its baseline one descent below
                // the line's row, in the space the shortened line leaves free.
                float yOffset = pts[1] + limitLinePaint.descent();

                c.drawText(label, xOffset, yOffset, limitLinePaint);
            }

            // Restoring removes this line's clip before the next line is handled.
            c.restoreToCount(clipRestoreCount);
        }
    }
}
