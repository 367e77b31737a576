/*
 * Renders line-chart data sets as clamped fill areas, followed by lines or dots, with optional
 * gradient shaders. drawDataSet sets the stroke width and dash effect, picks a stroke shader and a
 * fill shader kept in gradient, calls drawLinear, and then clears all three. drawLinear draws the
 * fill first through drawFilledArea, which builds value-space paths directly or through
 * buildFillPath. It then strokes according to the SuperGraphDataSet isShowBelow() and
 * isShowAbove() flags. Colour fills go through the overridden drawFilledPath, which applies
 * gradient when it is set, so gradient only has meaning during a drawDataSet call.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.zenbefen.charting.data.Entry;
import com.zenbefen.charting.data.LineMode;
import com.zenbefen.charting.animation.ChartAnimator;
import com.zenbefen.charting.interfaces.dataprovider.LineDataProvider;
import com.zenbefen.charting.interfaces.datasets.ILineDataSet;
import com.zenbefen.charting.renderer.IndexedDataRenderer;
import com.zenbefen.charting.renderer.LineChartRenderer;
import com.zenbefen.charting.renderer.XBounds;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.ViewPortHandler;

class GradientLineRenderer extends LineChartRenderer implements IndexedDataRenderer {

    /**
     * Supplies the per-series clamp limits: getMinValue and getMaxValue are looked up by
     * SuperGraphDataSet.getSeriesIndex(). It is dereferenced whenever such a set is filled.
     */
    private ChartScale settings;

    /**
     * Shader for fills, read by drawFilledPath. drawDataSet assigns it before drawLinear and
     * resets it to null afterwards. Null means the plain fill colour is used.
     */
    private LinearGradient gradient = null;

    /**
     * Reused segment buffer. It holds 8 floats (two line segments) for stepped lines and 4 floats
     * (two points) otherwise, and is reallocated when the mode changes.
     */
    private float[] segmentBuffer = new float[4];

    /**
     * Scratch x/y pair converted in place by pointValuesToPixel. It is reused for the single-entry
     * dot, the last line point and the right-edge fill band.
     */
    private final float[] pointBuffer = new float[2];

    GradientLineRenderer(LineDataProvider chart, ChartAnimator animator,
                         ViewPortHandler viewPortHandler, ChartScale settings) {
        super(chart, animator, viewPortHandler);
        this.settings = settings;
    }

    /**
     * Draws one data set chosen by its index in the chart's line data; a null lookup draws
     * nothing.
     */
    @Override
    public void drawDataAt(Canvas c, int index) {
        ILineDataSet set = chart.getLineData().getDataSetByIndex(index);

        // Only data sets whose isVisible() is true are drawn.
        if (set != null && set.isVisible()) {
            drawDataSet(c, set);
        }
    }

    @Override
    public void drawDataSet(Canvas c, ILineDataSet dataSet) {
        // Empty sets return before any paint state is touched, so nothing needs restoring.
        if (dataSet.getEntryCount() < 1) {
            return;
        }

        this.renderPaint.setStrokeWidth(dataSet.getLineWidth());
        this.renderPaint.setPathEffect(dataSet.getDashPathEffect());

        // construct a gradient shader for the selected data set
        Transformer trans = null;
        // Only SuperGraphDataSet supplies gradients. Other sets get no shader, and gradient stays
        // null because it is cleared after every call.
        if (dataSet instanceof SuperGraphDataSet) {
            trans = chart.getTransformer(dataSet.getAxisDependency());
            SuperGraphDataSet superDataSet = (SuperGraphDataSet) dataSet;

            // A non-null fill gradient is first used as the shader that strokes the line. gradient
            // is then replaced by the shader the fills will use: the blended one when
            // isShowBelow() is true, otherwise the line gradient.
            gradient = superDataSet.createFillGradient(trans);
            if (gradient != null) {
                renderPaint.setShader(gradient);

                if (superDataSet.isShowBelow()) {
                    gradient = superDataSet.createBlendedGradient(trans);
                } else {
                    gradient = superDataSet.createLineGradient(trans);
                }
            } else {
                // Without a fill gradient the line is stroked in its plain colour. Only sets with
                // isShowBelow() that are not stepped get a solid gradient built from the data-set
                // colour for their fills; all others fill with the fill colour.
                renderPaint.setShader(null);

                boolean isStepped = dataSet.getMode() == LineMode.Mode.STEPPED;
                if (superDataSet.isShowBelow() && !isStepped) {
                    gradient = superDataSet.createSolidGradient(dataSet.getColor(), trans);
                }
            }
        } else {
            renderPaint.setShader(null);
        }

        drawLinear(c, dataSet);

        // Resetting here keeps the shader and dash effect from carrying into the next data set or
        // anything else drawn with renderPaint.
        gradient = null;
        renderPaint.setShader(null);
        renderPaint.setPathEffect(null);
    }

    /**
     * Closes the spline down to the fill baseline under the last visible entry (index bounds.min +
     * bounds.range) and then the first (bounds.min), and converts it to pixels in place. It fills
     * with the drawable if there is one, otherwise with the fill colour through the overridden
     * drawFilledPath.
     */
    @Override
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans,
                     XBounds bounds) {

        final float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, this.chart);

        spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();

        trans.pathValueToPixel(spline);

        final Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, spline, drawable);
        } else {
            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    /**
     * Draws the fill, then the strokes. With isShowBelow() and isShowAbove() both true, the
     * visible entries form one polyline extended to the right edge. With only isShowBelow(),
     * entries close enough in x are joined segment by segment and isolated ones become dots. With
     * neither flag, only isolated entries are dotted, and with only isShowAbove() nothing beyond
     * the fill is stroked. Sets that are not SuperGraphDataSet take the neither-flag branch.
     */
    @Override
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        boolean below = false;
        boolean above = false;
        if (dataSet instanceof SuperGraphDataSet) {
            below = ((SuperGraphDataSet) dataSet).isShowBelow();
            above = ((SuperGraphDataSet) dataSet).isShowAbove();
        }

        final boolean isDrawFilledEnabled = dataSet.isDrawFilledEnabled();

        final int entryCount = dataSet.getEntryCount();
        final boolean isStepped = dataSet.getMode() == LineMode.Mode.STEPPED;
        // Stepped lines need a corner point per entry pair: 4 points (8 floats per segment)
        // instead of 2 (4 floats).
        final int pointsPerEntryPair = isStepped ? 4 : 2;
        final int numberOfFields = isStepped ? 8 : 4;
        final Transformer trans = chart.getTransformer(dataSet.getAxisDependency());

        final float phaseY = animator.getPhaseY();

        this.renderPaint.setStyle(Paint.Style.STROKE);

        // xBounds caches the visible index range (min, max, range) for this set; the fill and
        // stroke code below read it.
        xBounds.set(chart, dataSet);

        // The fill is drawn before any stroke so lines and dots lie on top of it. Sets with fewer
        // than two entries get no fill.
        if (isDrawFilledEnabled && entryCount > 1) {
            drawFilledArea(c, dataSet, trans, xBounds, above);
        }

        if (below) {

            // Stroking starts from the first visible entry; if it is null, nothing is stroked.
            Entry e = dataSet.getEntryForIndex(xBounds.min);

            if (e != null) {

                if (above) {
                    // A single entry cannot form a segment, so it is drawn as a dot. Stepped
                    // series use radius 1, others getCircleRadius().
                    if (entryCount == 1) {
                        this.renderPaint.setColor(dataSet.getColor());
                        this.renderPaint.setAlpha(255);
                        this.pointBuffer[0] = e.getX();
                        this.pointBuffer[1] = e.getY() * phaseY;

                        trans.pointValuesToPixel(pointBuffer);

                        renderPaint.setStyle(Paint.Style.FILL);

                        if (isStepped) {
                            c.drawCircle(pointBuffer[0], pointBuffer[1], 1, renderPaint);
                        } else {
                            c.drawCircle(pointBuffer[0], pointBuffer[1], dataSet.getCircleRadius(), renderPaint);
                        }
                    } else {
                        this.renderPaint.setColor(dataSet.getColor());
                        this.renderPaint.setAlpha(255);

                        // lineBuffer needs max(entryCount * pointsPerEntryPair,
                        // pointsPerEntryPair) * 2 floats. When it is shorter, it is replaced by an
                        // array twice that size; for example, 10 non-stepped entries need 40
                        // floats and get 80.
                        if (this.lineBuffer.length < Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 2)
                            this.lineBuffer = new float[Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 4];

                        int lastIndex = -1;
                        int lastAddedIndex = 0;
                        float lastX = 0f;
                        float lastY = 0f;

                        // Each consecutive pair appends e1 then e2, which is 4 floats. Stepped
                        // mode inserts the corner (e2.x, e1.y) twice so drawLines renders a
                        // horizontal and then a vertical segment, which is 8 floats. A pair with a
                        // null entry is skipped without advancing lastAddedIndex, so the next pair
                        // is written in its place. All y values are scaled by phaseY.
                        for (int x = xBounds.min + 1; x <= xBounds.max; x++) {

                            Entry e1 = dataSet.getEntryForIndex(x - 1);
                            Entry e2 = dataSet.getEntryForIndex(x);
                            if (e1 == null || e2 == null) {
                                continue;
                            }

                            int ax = lastAddedIndex;
                            this.lineBuffer[ax++] = e1.getX();
                            this.lineBuffer[ax++] = e1.getY() * phaseY;

                            if (isStepped) {
                                this.lineBuffer[ax++] = e2.getX();
                                this.lineBuffer[ax++] = e1.getY() * phaseY;

                                this.lineBuffer[ax++] = e2.getX();
                                this.lineBuffer[ax++] = e1.getY() * phaseY;
                            }

                            this.lineBuffer[ax++] = e2.getX();
                            this.lineBuffer[ax++] = e2.getY() * phaseY;

                            // lastIndex stays -1 unless at least one pair was written. lastX and
                            // lastY keep the last end point in value space for the edge extension.
                            lastIndex = x;
                            lastAddedIndex = ax;
                            lastX = e2.getX();
                            lastY = e2.getY() * phaseY;
                        }

                        if (lastAddedIndex > 0) {

                            // The whole buffer is converted in place, including the slots past
                            // lastAddedIndex.
                            trans.pointValuesToPixel(this.lineBuffer);

                            pointBuffer[0] = lastX;
                            pointBuffer[1] = lastY;

                            trans.pointValuesToPixel(pointBuffer);

                            final int size = Math.max((xBounds.range + 1) * pointsPerEntryPair, pointsPerEntryPair) * 2;

                            c.drawLines(this.lineBuffer, 0, size, this.renderPaint);

                            // Extends the line horizontally at the last value to the right edge
                            // viewPortHandler.contentRight() when the last point lies left of it.
                            int x = (int) pointBuffer[0];
                            // The last point's pixel coordinates were truncated to int before this
                            // comparison and the drawLine call.
                            if (Float.compare(x, viewPortHandler.contentRight()) < 0) {
                                int y = (int) pointBuffer[1];
                                c.drawLine(x, y, viewPortHandler.contentRight(), y, renderPaint);
                            }
                        }

                        // No pair was written, so one horizontal line spans viewPortHandler.contentLeft() to viewPortHandler.contentRight() at the
                        // last entry's value.
                        if (lastIndex == -1) {
                            // This branch runs when the loop wrote no pair, for example when every
                            // pair had a null entry. The line uses the data set's last entry, not
                            // the last visible one.
                            e = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
                            pointBuffer[0] = e.getX();
                            pointBuffer[1] = e.getY();
                            trans.pointValuesToPixel(pointBuffer);
                            int y = (int) pointBuffer[1];
                            c.drawLine(viewPortHandler.contentLeft(), y, viewPortHandler.contentRight(), y, renderPaint);
                        }
                    }
                } else {

                    // segmentBuffer is reallocated only when its length does not match the mode: 8
                    // floats for stepped, 4 otherwise.
                    if (isStepped) {
                        if (segmentBuffer.length != 8) {
                            segmentBuffer = new float[8];
                        }
                    } else {
                        if (segmentBuffer.length != 4) {
                            segmentBuffer = new float[4];
                        }
                    }
                    // endX holds the previous x gap between entries, truncated to int. Starting at
                    // 1 makes the first visible entry count as joined on its left, so it never
                    // gets a dot inside the loop. Entries at most 1 unit apart are joined by a
                    // segment, a larger gap breaks the line, and an entry with gaps on both sides
                    // becomes a dot. For example, with x = 0, 1, 5, 9, 0 and 1 are joined, 5 gets
                    // its dot in the loop, and 9 gets its dot after it.
                    int endX = 1;
                    this.renderPaint.setColor(dataSet.getColor());
                    this.renderPaint.setAlpha(255);

                    for (int x = xBounds.min + 1; x <= xBounds.max; x++) {
                        Entry e2 = dataSet.getEntryForIndex(x);

                        if (e2 == null)
                            continue;

                        // The gap is measured in x value units and truncated, so a gap of 1.9
                        // counts as 1 and the entries are still joined.
                        int width = (int) (e2.getX() - e.getX());
                        if (width > 1) {
                            if (endX > 1) {
                                segmentBuffer[0] = e.getX();
                                segmentBuffer[1] = e.getY() * phaseY;

                                trans.pointValuesToPixel(segmentBuffer);

                                // Dots use FILL and segments use STROKE, so the style is set
                                // before each draw.
                                renderPaint.setStyle(Paint.Style.FILL);

                                if (isStepped) {
                                    c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1, renderPaint);
                                } else {
                                    c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.getCircleRadius(), renderPaint);
                                }
                            }
                        } else {
                            segmentBuffer[0] = e.getX();
                            segmentBuffer[1] = e.getY() * phaseY;

                            if (isStepped) {
                                segmentBuffer[2] = e2.getX();
                                segmentBuffer[3] = e.getY() * phaseY;

                                segmentBuffer[4] = e2.getX();
                                segmentBuffer[5] = e.getY() * phaseY;

                                segmentBuffer[6] = e2.getX();
                                segmentBuffer[7] = e2.getY() * phaseY;
                            } else {
                                segmentBuffer[2] = e2.getX();
                                segmentBuffer[3] = e2.getY() * phaseY;
                            }

                            trans.pointValuesToPixel(segmentBuffer);

                            renderPaint.setStyle(Paint.Style.STROKE);
                            c.drawLines(segmentBuffer, 0, numberOfFields, renderPaint);
                        }

                        endX = width;
                        e = e2;
                    }

                    // After the loop, endX is the gap before the last entry. A gap over 1 leaves
                    // that entry isolated, so it gets a dot. endX == 1 together with entryCount ==
                    // 1 covers a set with one entry, which also gets a dot.
                    if (endX > 1 || (endX == 1 && entryCount == 1)) {
                        segmentBuffer[0] = e.getX();
                        segmentBuffer[1] = e.getY() * phaseY;

                        trans.pointValuesToPixel(segmentBuffer);

                        renderPaint.setStyle(Paint.Style.FILL);

                        if (isStepped) {
                            c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1, renderPaint);
                        } else {
                            c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.getCircleRadius(), renderPaint);
                        }
                    }
                }
            }

        } else if (!above) {

            // Neither flag is set, so no segments are drawn. Only entries with a gap over 1 on
            // both sides, plus a final isolated or single entry, become dots, using the same endX
            // rule as above. This loop's upper bound is xBounds.min + xBounds.range.
            Entry e = dataSet.getEntryForIndex(xBounds.min);

            if (e != null) {

                if (isStepped) {
                    if (segmentBuffer.length != 8) {
                        segmentBuffer = new float[8];
                    }
                } else {
                    if (segmentBuffer.length != 4) {
                        segmentBuffer = new float[4];
                    }
                }
                int endX = 1;
                this.renderPaint.setColor(dataSet.getColor());
                this.renderPaint.setAlpha(255);

                for (int x = xBounds.min + 1; x <= xBounds.range + xBounds.min; x++) {
                    Entry e2 = dataSet.getEntryForIndex(x);

                    if (e2 == null)
                        continue;

                    int width = (int) (e2.getX() - e.getX());
                    if (width > 1 && endX > 1) {
                        segmentBuffer[0] = e.getX();
                        segmentBuffer[1] = e.getY() * phaseY;

                        trans.pointValuesToPixel(segmentBuffer);

                        renderPaint.setStyle(Paint.Style.FILL);

                        if (isStepped) {
                            c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1, renderPaint);
                        } else {
                            c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.getCircleRadius(), renderPaint);
                        }
                    }

                    endX = width;
                    e = e2;
                }

                if (endX > 1 || (endX == 1 && entryCount == 1)) {
                    segmentBuffer[0] = e.getX();
                    segmentBuffer[1] = e.getY() * phaseY;

                    trans.pointValuesToPixel(segmentBuffer);

                    renderPaint.setStyle(Paint.Style.FILL);

                    if (isStepped) {
                        c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1, renderPaint);
                    } else {
                        c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.getCircleRadius(), renderPaint);
                    }
                }
            }
        }

        // Clears the dash effect set in drawDataSet; resetting the shader is left to drawDataSet.
        this.renderPaint.setPathEffect(null);
    }

    /**
     * Chunk limit for fill paths. The isShowAbove() fill closes and draws after this many path
     * points. The other fill asks buildFillPath for at most this many indices past start.
     */
    private static final int MAX_BUF_SIZE = 32;

    /**
     * Fills between the data and fillMin, the baseline given by the data set's fill formatter.
     * With above, one area follows every visible entry, split into chunks and at long gaps, and a
     * band continues from the last entry to the right edge. Otherwise, buildFillPath produces
     * areas that break at x gaps over 1.
     */
    private void drawFilledArea(Canvas c, ILineDataSet dataSet, Transformer trans,
                                XBounds bounds, boolean above) {

        final Path spline = this.cubicFillPath;

        final float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, this.chart);

        final float phaseY = animator.getPhaseY();
        final boolean isStepped = dataSet.getMode() == LineMode.Mode.STEPPED;

        int start = bounds.min;
        // fired is the last visible index; both branches walk from start up to it inclusive.
        int fired = bounds.max;

        final int fillColor = dataSet.getFillColor();
        final int fillAlpha = dataSet.getFillAlpha();

        boolean limits = false;
        float minValue = 0, maxValue = 0;
        // For a SuperGraphDataSet each y is clamped into the series' [getMinValue, getMaxValue]
        // range. For example, with limits 0 and 100 a value of 130 fills to 100 and -5 fills to 0.
        // fillMin itself is not clamped.
        if (dataSet instanceof SuperGraphDataSet) {
            limits = true;

            int index = ((SuperGraphDataSet) dataSet).getSeriesIndex();
            minValue = settings.getMinValue(index);
            maxValue = settings.getMaxValue(index);
        }

        if (above) {
            if (bounds.range > 0) {
                Entry lastEntry = dataSet.getEntryForIndex(start);

                spline.reset();
                // Each area starts on the baseline under the first entry and rises to its clamped
                // value.
                spline.moveTo(lastEntry.getX(), fillMin);
                spline.lineTo(lastEntry.getX(), limits
                        ? Math.min(Math.max(lastEntry.getY() * phaseY, minValue), maxValue)
                        : lastEntry.getY() * phaseY);


                Entry currentEntry = null;
                int indicesToDraw = 1;
                boolean finished = false;

                // The first iteration visits start again, so delta is 0 and its point is repeated
                // on the path.
                for (int x = start; x <= fired; x++) {
                    finished = false;

                    // get the entry
                    currentEntry = dataSet.getEntryForIndex(x);

                    float y;
                    if (limits) {
                        y = Math.min(Math.max(lastEntry.getY() * phaseY, minValue), maxValue);
                    } else {
                        y = lastEntry.getY() * phaseY;
                    }
                    float e = lastEntry.getX();

                    // Stepped mode moves horizontally at the previous value to the current x
                    // before the vertical move added below.
                    if (isStepped) {
                        spline.lineTo(currentEntry.getX(), y);
                    }

                    int delta = (int) (currentEntry.getX() - e);

                    float cy;
                    if (limits) {
                        cy = Math.min(Math.max(currentEntry.getY() * phaseY, minValue), maxValue);
                    } else {
                        cy = currentEntry.getY() * phaseY;
                    }

                    // Gaps over 100 x units are cut into separate areas every 100 units. In the
                    // linear case, going from 10 to 60 over a gap of 250 gives subs 2 and step
                    // 0.2. The areas then end 100 units past the previous entry (y 30) and 200
                    // units past it (y 50), and the remaining 50 units join the current path.
                    if (delta > 100) {

                        // split long segments into separate areas of 100 units each

                        int subs = delta / 100;

                        if (isStepped) {
                            for (int i = 0; i < subs; i++) {
                                e += 100f;

                                spline.lineTo(e, y);
                                spline.lineTo(e, fillMin);
                                spline.close();

                                // pathValueToPixel converts the path in place. That is why, after
                                // drawing, the path is reset and restarted in value space at the
                                // cut: first on the baseline, then at the cut's value.
                                trans.pathValueToPixel(spline);
                                drawFilledPath(c, spline, fillColor, fillAlpha);

                                spline.reset();
                                spline.moveTo(e, fillMin);
                                spline.lineTo(e, y);

                                indicesToDraw = 1;
                            }
                        } else {
                            float step = (cy - y) / (currentEntry.getX() - e);

                            for (int i = 0; i < subs; i++) {
                                e += 100f;
                                y += step * 100f;

                                spline.lineTo(e, y);
                                spline.lineTo(e, fillMin);
                                spline.close();

                                trans.pathValueToPixel(spline);
                                drawFilledPath(c, spline, fillColor, fillAlpha);

                                spline.reset();
                                spline.moveTo(e, fillMin);
                                spline.lineTo(e, y);

                                indicesToDraw = 1;
                            }
                        }
                    }

                    spline.lineTo(currentEntry.getX(), cy);

                    // count one more values in the current Path to draw
                    indicesToDraw += 1;

                    // After MAX_BUF_SIZE points the path is closed to the baseline at the current
                    // entry, drawn, and restarted there. finished records that nothing is pending
                    // if the loop ends at this point.
                    if (indicesToDraw >= MAX_BUF_SIZE) {

                        spline.lineTo(currentEntry.getX(), fillMin);
                        spline.close();

                        trans.pathValueToPixel(spline);
                        drawFilledPath(c, spline, fillColor, fillAlpha);

                        finished = true;

                        spline.reset();
                        spline.moveTo(currentEntry.getX(), fillMin);
                        spline.lineTo(currentEntry.getX(), cy);

                        indicesToDraw = 1;
                    }

                    lastEntry = currentEntry;
                }

                // Closes and draws the remaining path, unless the last iteration already drew it
                // and restarted.
                if (!finished) {

                    if (currentEntry != null) {
                        spline.lineTo(currentEntry.getX(), fillMin);
                    }
                    spline.close();

                    trans.pathValueToPixel(spline);
                    drawFilledPath(c, spline, fillColor, fillAlpha);
                }
            }

            // Band from the last entry (never left of viewPortHandler.contentLeft()) to the right edge viewPortHandler.contentRight(), between the
            // clamped last value and the baseline. Its coordinates are already transformed, so the
            // path is drawn as is.
            Entry e = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
            // The band uses the data set's last entry, not the last visible one, and is drawn even
            // when bounds.range is 0.
            pointBuffer[0] = e.getX();
            pointBuffer[1] = limits
                    ? Math.min(Math.max(e.getY() * phaseY, minValue), maxValue)
                    : e.getY() * phaseY;
            trans.pointValuesToPixel(pointBuffer);

            int x = (int) pointBuffer[0];
            if (x < viewPortHandler.contentLeft())
                x = (int) viewPortHandler.contentLeft();
            int y = (int) pointBuffer[1];

            // fillMin is converted through the same buffer, and only the resulting y is read,
            // giving the baseline's pixel row.
            pointBuffer[1] = fillMin;
            trans.pointValuesToPixel(pointBuffer);
            int fminy = (int) pointBuffer[1];

            spline.reset();
            spline.moveTo(x, fminy);
            spline.lineTo(x, y);
            spline.lineTo(viewPortHandler.contentRight(), y);
            spline.lineTo(viewPortHandler.contentRight(), fminy);
            spline.close();

            drawFilledPath(c, spline, fillColor, fillAlpha);

        } else {

            // Calls buildFillPath for successive chunks until start reaches fired, drawing each
            // returned path. A chunk spans at most MAX_BUF_SIZE indices and shares its boundary
            // entry with the next. For example, bounds 0..70 without gaps give 0–32, 32–64 and
            // 64–70. At a gap, the next chunk starts at the entry after it.
            if (bounds.range > 0) {

                do {
                    start = buildFillPath(dataSet, start, Math.min(fired, start + MAX_BUF_SIZE), spline, fillMin, phaseY, isStepped);
                    trans.pathValueToPixel(spline);
                    drawFilledPath(c, spline, fillColor, fillAlpha);
                } while (start < fired);
            }
        }
    }

    /**
     * Builds one closed area in value space beginning at start. It returns where the next call
     * should begin: the entry just after the first gap over 1 that follows joined entries, or else
     * end. An entry with gaps on both sides is dropped by resetting the path, so isolated entries
     * leave no fill. For example, with x = 0, 1, 2, 6, 7 at indices 0..4, the first call closes at
     * x 2 and returns 3, and the second fills 6 to 7 and returns 4.
     */
    private int buildFillPath(ILineDataSet dataSet, int start, int end, Path spline, float fillMin, float phaseY, boolean isStepped) {

        Entry e = dataSet.getEntryForIndex(start);
        final boolean limits = dataSet instanceof SuperGraphDataSet;
        float minValue = 0;
        float maxValue = 0;
        if (limits) {
            int index = ((SuperGraphDataSet) dataSet).getSeriesIndex();
            minValue = settings.getMinValue(index);
            maxValue = settings.getMaxValue(index);
        }

        spline.reset();

        spline.moveTo(e.getX(), fillMin);
        spline.lineTo(e.getX(), limits ? Math.min(Math.max(e.getY() * phaseY, minValue), maxValue) : e.getY() * phaseY);

        // create a new path
        int lastWidth = 2;
        // lastWidth starts at 2, so start counts as preceded by a gap. A gap straight after start
        // therefore discards it instead of closing a one-entry area.
        for (int x = start + 1; x <= end; x++) {
            Entry ex = dataSet.getEntryForIndex(x);

            int width = (int) (ex.getX() - e.getX());
            if (width > 1) {
                if (lastWidth <= 1) {
                    // close the area at the previous entry and continue from here next time
                    spline.lineTo(e.getX(), fillMin);
                    spline.close();
                    return x;
                }

                // Restarts the path at ex, discarding the isolated previous entry.
                spline.reset();

                spline.moveTo(ex.getX(), fillMin);
                spline.lineTo(ex.getX(), limits ? Math.min(Math.max(ex.getY() * phaseY, minValue), maxValue) : ex.getY() * phaseY);
            } else {
                if (isStepped) {
                    // horizontal step to the next entry
                    spline.lineTo(ex.getX(), limits ? Math.min(Math.max(e.getY() * phaseY, minValue), maxValue) : e.getY() * phaseY);
                }

                spline.lineTo(ex.getX(), limits ? Math.min(Math.max(ex.getY() * phaseY, minValue), maxValue) : ex.getY() * phaseY);
            }

            lastWidth = width;
            e = ex;
        }

        // Closes the area down to the baseline under the last entry reached.
        spline.lineTo(e.getX(), fillMin);
        spline.close();

        return end;
    }

    @Override
    protected void drawFilledPath(Canvas c, Path path, int fillColor, int fillAlpha) {
        // Style, colour and shader are saved and restored, so drawing a fill leaves the stroke
        // settings on renderPaint unchanged.
        final Paint.Style previous = renderPaint.getStyle();
        final int color = renderPaint.getColor();
        final Shader shader = renderPaint.getShader();

        renderPaint.setStyle(Paint.Style.FILL);
        // setAlphaComponent replaces the fill colour's alpha with fillAlpha (0–255). When gradient
        // is set, it supplies the colours while the paint's alpha still applies.
        renderPaint.setColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(fillColor, fillAlpha));
        if (gradient != null) {
            renderPaint.setShader(gradient);
        }

        c.drawPath(path, renderPaint);

        renderPaint.setShader(shader);
        renderPaint.setColor(color);
        renderPaint.setStyle(previous);
    }

}
