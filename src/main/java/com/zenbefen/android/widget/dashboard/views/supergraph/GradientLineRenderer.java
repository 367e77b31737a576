package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.zenbefen.charting.e.o;
import com.zenbefen.charting.e.q;
import com.zenbefen.charting.k.n;

/**
 * Line renderer for SuperGraphDataSet series: shaders come from the data set, and fill heights are
 * clamped to the per-series limits kept in settings.
 */
class GradientLineRenderer extends n implements com.zenbefen.charting.k.g {

    private ChartScale settings;

    /**
     * Shader for fill areas while one data set is drawn. It is reset to null after each data set
     * so it never carries into the next one.
     */
    private LinearGradient gradient = null;

    /**
     * Reused segment buffer. It holds 6 floats (three points) for stepped lines and 4 floats (two
     * points) otherwise, and is reallocated when the mode changes.
     */
    private float[] segmentBuffer = new float[4];

    /**
     * Scratch buffer for one x/y pair passed through the transformer.
     */
    private final float[] pointBuffer = new float[2];

    GradientLineRenderer(com.zenbefen.charting.h.a.g chart, com.zenbefen.charting.a.a_2 animator,
                         com.zenbefen.charting.l.i viewPortHandler, ChartScale settings) {
        super(chart, animator, viewPortHandler);
        this.settings = settings;
    }

    @Override
    public void a(Canvas c, int index) {
        com.zenbefen.charting.h.b.f set = a.getLineData().a(index);

        // Only data sets whose B() is true are drawn.
        if (set != null && set.B()) {
            a(c, set);
        }
    }

    @Override
    public void a(Canvas c, com.zenbefen.charting.h.b.f dataSet) {
        // An empty data set draws nothing and leaves the shader state unchanged.
        if (dataSet.E() < 1) {
            return;
        }

        this.h_3.setStrokeWidth(dataSet.X());
        this.h_3.setPathEffect(dataSet.N());

        // construct a gradient shader for the selected data set
        com.zenbefen.charting.l.f trans = null;
        if (dataSet instanceof SuperGraphDataSet) {
            trans = a.a(dataSet.C());
            SuperGraphDataSet superDataSet = (SuperGraphDataSet) dataSet;

            // A fill gradient from the data set becomes the stroke shader. gradient is then
            // replaced by the shader used for fill areas, which is blended when isShowBelow is
            // set.
            gradient = superDataSet.createFillGradient(trans);
            if (gradient != null) {
                h_3.setShader(gradient);

                if (superDataSet.isShowBelow()) {
                    gradient = superDataSet.createBlendedGradient(trans);
                } else {
                    gradient = superDataSet.createLineGradient(trans);
                }
            } else {
                // Without a fill gradient the line is stroked flat. A solid-colour fill shader is
                // made only for non-stepped series shown below.
                h_3.setShader(null);

                boolean isStepped = dataSet.f() == q.a_2.STEPPED;
                if (superDataSet.isShowBelow() && !isStepped) {
                    gradient = superDataSet.createSolidGradient(dataSet.m(), trans);
                }
            }
        } else {
            h_3.setShader(null);
        }

        b(c, dataSet);

        // Cleared after drawing so this data set's shader and path effect do not leak into the
        // next one.
        gradient = null;
        h_3.setShader(null);
        h_3.setPathEffect(null);
    }

    /**
     * Closes the spline down to the fill baseline at both ends of bounds before transforming, so
     * the path encloses the area under the curve.
     */
    @Override
    protected void a(Canvas c, com.zenbefen.charting.h.b.f dataSet, Path spline, com.zenbefen.charting.l.f trans,
                     com.zenbefen.charting.k.c_2.a_2 bounds) {

        final float fillMin = dataSet.T().a(dataSet, this.a);

        spline.lineTo(dataSet.f(bounds.a + bounds.c).i(), fillMin);
        spline.lineTo(dataSet.f(bounds.a).i(), fillMin);
        spline.close();

        trans.a(spline);

        final Drawable drawable = dataSet.V();
        if (drawable != null) {
            a(c, spline, drawable);
        } else {
            a(c, spline, dataSet.U(), dataSet.W());
        }
    }

    @Override
    protected void b(Canvas c, com.zenbefen.charting.h.b.f dataSet) {
        // Data sets other than SuperGraphDataSet leave both flags false, which selects the last
        // branch below.
        boolean below = false;
        boolean above = false;
        if (dataSet instanceof SuperGraphDataSet) {
            below = ((SuperGraphDataSet) dataSet).isShowBelow();
            above = ((SuperGraphDataSet) dataSet).isShowAbove();
        }

        final boolean isDrawFilledEnabled = dataSet.Y();

        final int entryCount = dataSet.E();
        final boolean isStepped = dataSet.f() == q.a_2.STEPPED;
        // Stepped lines need a corner point per entry pair: 4 points (6 floats per segment)
        // instead of 2 (4 floats).
        final int pointsPerEntryPair = isStepped ? 4 : 2;
        final int numberOfFields = isStepped ? 6 : 4;
        final com.zenbefen.charting.l.f trans = a.a(dataSet.C());

        final float phaseY = g.a();

        this.h_3.setStyle(Paint.Style.STROKE);

        f.a(a, dataSet);

        // The fill is drawn before the line so the stroke lands on top. One entry has no area to
        // fill.
        if (isDrawFilledEnabled && entryCount > 1) {
            drawFilledArea(c, dataSet, trans, f, above);
        }

        if (below) {

            o e = dataSet.f(f.a);

            if (e != null) {

                if (above) {
                    // A single entry cannot form a segment, so it is drawn as a dot. Stepped
                    // series use radius 1, others h().
                    if (entryCount == 1) {
                        this.h_3.setColor(dataSet.m());
                        this.h_3.setAlpha(255);
                        this.pointBuffer[0] = e.i();
                        this.pointBuffer[1] = e.b() * phaseY;

                        trans.a(pointBuffer);

                        h_3.setStyle(Paint.Style.FILL);

                        if (isStepped) {
                            c.drawCircle(pointBuffer[0], pointBuffer[1], 1, h_3);
                        } else {
                            c.drawCircle(pointBuffer[0], pointBuffer[1], dataSet.h(), h_3);
                        }
                    } else {
                        this.h_3.setColor(dataSet.m());
                        this.h_3.setAlpha(255);

                        if (this.b.length < Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 2)
                            this.b = new float[Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 4];

                        int lastIndex = -1;
                        int lastAddedIndex = 0;
                        float lastX = 0f;
                        float lastY = 0f;

                        // Pairs with a null end are skipped without leaving a hole, because
                        // lastAddedIndex only advances after a pair is written.
                        for (int x = f.a + 1; x <= f.b; x++) {

                            o e1 = dataSet.f(x - 1);
                            o e2 = dataSet.f(x);
                            if (e1 == null || e2 == null) {
                                continue;
                            }

                            int ax = lastAddedIndex;
                            this.b[ax++] = e1.i();
                            this.b[ax++] = e1.b() * phaseY;

                            // Stepped: move horizontally at e1's value to e2's x, then vertically
                            // to e2. The corner point is written twice so drawLines treats it as
                            // the end of one segment and the start of the next.
                            if (isStepped) {
                                this.b[ax++] = e2.i();
                                this.b[ax++] = e1.b() * phaseY;

                                this.b[ax++] = e2.i();
                                this.b[ax++] = e1.b() * phaseY;
                            }

                            this.b[ax++] = e2.i();
                            this.b[ax++] = e2.b() * phaseY;

                            lastIndex = x;
                            lastAddedIndex = ax;
                            lastX = e2.i();
                            lastY = e2.b() * phaseY;
                        }

                        if (lastAddedIndex > 0) {

                            trans.a(this.b);

                            pointBuffer[0] = lastX;
                            pointBuffer[1] = lastY;

                            trans.a(pointBuffer);

                            final int size = Math.max((f.c + 1) * pointsPerEntryPair, pointsPerEntryPair) * 2;

                            c.drawLines(this.b, 0, size, this.h_3);

                            // Extends the line horizontally at the last value to the right edge
                            // o.h() when the last point lies left of it.
                            int x = (int) pointBuffer[0];
                            if (Float.compare(x, o.h()) < 0) {
                                int y = (int) pointBuffer[1];
                                c.drawLine(x, y, o.h(), y, h_3);
                            }
                        }

                        // No pair was written, so one horizontal line spans o.g() to o.h() at the
                        // last entry's value.
                        if (lastIndex == -1) {
                            e = dataSet.f(dataSet.E() - 1);
                            pointBuffer[0] = e.i();
                            pointBuffer[1] = e.b();
                            trans.a(pointBuffer);
                            int y = (int) pointBuffer[1];
                            c.drawLine(o.g(), y, o.h(), y, h_3);
                        }
                    }
                } else {

                    if (isStepped) {
                        if (segmentBuffer.length != 6) {
                            segmentBuffer = new float[6];
                        }
                    } else {
                        if (segmentBuffer.length != 4) {
                            segmentBuffer = new float[4];
                        }
                    }
                    // endX holds the previous x distance in data units. It starts at 1 so the
                    // first entry is not taken as following a gap.
                    int endX = 1;
                    this.h_3.setColor(dataSet.m());
                    this.h_3.setAlpha(255);

                    for (int x = f.a + 1; x <= f.b; x++) {
                        o e2 = dataSet.f(x);

                        if (e2 == null)
                            continue;

                        // Entries more than 1 x-unit apart are not joined. An entry with a gap on
                        // both sides gets a dot instead. Example: x values 0, 5, 10 give widths 5
                        // and 5, so 5 gets a dot here and 10 gets one after the loop.
                        int width = (int) (e2.i() - e.i());
                        if (width > 1) {
                            if (endX > 1) {
                                segmentBuffer[0] = e.i();
                                segmentBuffer[1] = e.b() * phaseY;

                                trans.a(segmentBuffer);

                                h_3.setStyle(Paint.Style.FILL);

                                if (isStepped) {
                                    c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1, h_3);
                                } else {
                                    c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.h(), h_3);
                                }
                            }
                        } else {
                            segmentBuffer[0] = e.i();
                            segmentBuffer[1] = e.b() * phaseY;

                            if (isStepped) {
                                segmentBuffer[2] = e2.i();
                                segmentBuffer[3] = e.b() * phaseY;

                                segmentBuffer[4] = e2.i();
                                segmentBuffer[5] = e2.b() * phaseY;
                            } else {
                                segmentBuffer[2] = e2.i();
                                segmentBuffer[3] = e2.b() * phaseY;
                            }

                            trans.a(segmentBuffer);

                            h_3.setStyle(Paint.Style.STROKE);
                            c.drawLines(segmentBuffer, 0, numberOfFields, h_3);
                        }

                        endX = width;
                        e = e2;
                    }

                    // The last entry gets a dot when it follows a gap, or when it is the only
                    // entry.
                    if (endX > 1 || (endX == 1 && entryCount == 1)) {
                        segmentBuffer[0] = e.i();
                        segmentBuffer[1] = e.b() * phaseY;

                        trans.a(segmentBuffer);

                        h_3.setStyle(Paint.Style.FILL);

                        if (isStepped) {
                            c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1, h_3);
                        } else {
                            c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.h(), h_3);
                        }
                    }
                }
            }

        } else if (!above) {

            o e = dataSet.f(f.a);

            if (e != null) {

                if (isStepped) {
                    if (segmentBuffer.length != 6) {
                        segmentBuffer = new float[6];
                    }
                } else {
                    if (segmentBuffer.length != 4) {
                        segmentBuffer = new float[4];
                    }
                }
                int endX = 1;
                this.h_3.setColor(dataSet.m());
                this.h_3.setAlpha(255);

                for (int x = f.a + 1; x <= f.c + f.a; x++) {
                    o e2 = dataSet.f(x);

                    if (e2 == null)
                        continue;

                    int width = (int) (e2.i() - e.i());
                    // In this branch only entries isolated on both sides are drawn, as dots;
                    // connected runs are not stroked.
                    if (width > 1 && endX > 1) {
                        segmentBuffer[0] = e.i();
                        segmentBuffer[1] = e.b() * phaseY;

                        trans.a(segmentBuffer);

                        h_3.setStyle(Paint.Style.FILL);

                        if (isStepped) {
                            c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1, h_3);
                        } else {
                            c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.h(), h_3);
                        }
                    }

                    endX = width;
                    e = e2;
                }

                if (endX > 1 || (endX == 1 && entryCount == 1)) {
                    segmentBuffer[0] = e.i();
                    segmentBuffer[1] = e.b() * phaseY;

                    trans.a(segmentBuffer);

                    h_3.setStyle(Paint.Style.FILL);

                    if (isStepped) {
                        c.drawCircle(segmentBuffer[0], segmentBuffer[1], 1, h_3);
                    } else {
                        c.drawCircle(segmentBuffer[0], segmentBuffer[1], dataSet.h(), h_3);
                    }
                }
            }
        }

        this.h_3.setPathEffect(null);
    }

    /**
     * Maximum number of points per fill path. Longer runs are closed, drawn and restarted.
     */
    private static final int MAX_BUF_SIZE = 32;

    private void drawFilledArea(Canvas c, com.zenbefen.charting.h.b.f dataSet, com.zenbefen.charting.l.f trans,
                                com.zenbefen.charting.k.c_2.a_2 bounds, boolean above) {

        final Path spline = this.c;

        final float fillMin = dataSet.T().a(dataSet, this.a);

        final float phaseY = g.a();
        final boolean isStepped = dataSet.f() == q.a_2.STEPPED;

        int start = bounds.a;
        int fired = bounds.b;

        final int fillColor = dataSet.U();
        final int fillAlpha = dataSet.W();

        boolean limits = false;
        float minValue = 0, maxValue = 0;
        if (dataSet instanceof SuperGraphDataSet) {
            limits = true;

            int index = ((SuperGraphDataSet) dataSet).getSeriesIndex();
            minValue = settings.getMinValue(index);
            maxValue = settings.getMaxValue(index);
        }

        if (above) {
            if (bounds.c > 0) {
                o lastEntry = dataSet.f(start);

                spline.reset();
                spline.moveTo(lastEntry.i(), fillMin);
                // For SuperGraphDataSet, fill heights are clamped into [minValue, maxValue].
                spline.lineTo(lastEntry.i(), limits
                        ? Math.min(Math.max(lastEntry.b() * phaseY, minValue), maxValue)
                        : lastEntry.b() * phaseY);


                o currentEntry = null;
                int indicesToDraw = 1;
                boolean finished = false;

                for (int x = start; x <= fired; x++) {
                    finished = false;

                    // get the entry
                    currentEntry = dataSet.f(x);

                    float y;
                    if (limits) {
                        y = Math.min(Math.max(lastEntry.b() * phaseY, minValue), maxValue);
                    } else {
                        y = lastEntry.b() * phaseY;
                    }
                    float e = lastEntry.i();

                    // Stepped: hold the previous value up to the next x before rising or falling.
                    if (isStepped) {
                        spline.lineTo(currentEntry.i(), y);
                    }

                    int delta = (int) (currentEntry.i() - e);

                    float cy;
                    if (limits) {
                        cy = Math.min(Math.max(currentEntry.b() * phaseY, minValue), maxValue);
                    } else {
                        cy = currentEntry.b() * phaseY;
                    }

                    // Gaps wider than 100 x-units are filled in closed 100-unit pieces, each drawn
                    // on its own. Example: delta 250 gives subs 2, with pieces ending at e+100 and
                    // e+200; the remaining 50 is joined by the lineTo below.
                    if (delta > 100) {

                        // split long segments into separate areas of 100 units each

                        int subs = delta / 100;

                        if (isStepped) {
                            for (int i = 0; i < subs; i++) {
                                e += 100f;

                                spline.lineTo(e, y);
                                spline.lineTo(e, fillMin);
                                spline.close();

                                trans.a(spline);
                                a(c, spline, fillColor, fillAlpha);

                                spline.reset();
                                spline.moveTo(e, fillMin);
                                spline.lineTo(e, y);

                                indicesToDraw = 1;
                            }
                        } else {
                            // Slope of the clamped values per x-unit, used to interpolate y at
                            // each piece boundary of a non-stepped line.
                            float step = (cy - y) / (currentEntry.i() - e);

                            for (int i = 0; i < subs; i++) {
                                e += 100f;
                                y += step * 100f;

                                spline.lineTo(e, y);
                                spline.lineTo(e, fillMin);
                                spline.close();

                                trans.a(spline);
                                a(c, spline, fillColor, fillAlpha);

                                spline.reset();
                                spline.moveTo(e, fillMin);
                                spline.lineTo(e, y);

                                indicesToDraw = 1;
                            }
                        }
                    }

                    spline.lineTo(currentEntry.i(), cy);

                    // count one more values in the current Path to draw
                    indicesToDraw += 1;

                    // Flushes after MAX_BUF_SIZE points. The new path restarts at the current
                    // entry, so neighbouring pieces meet without a gap.
                    if (indicesToDraw >= MAX_BUF_SIZE) {

                        spline.lineTo(currentEntry.i(), fillMin);
                        spline.close();

                        trans.a(spline);
                        a(c, spline, fillColor, fillAlpha);

                        finished = true;

                        spline.reset();
                        spline.moveTo(currentEntry.i(), fillMin);
                        spline.lineTo(currentEntry.i(), cy);

                        indicesToDraw = 1;
                    }

                    lastEntry = currentEntry;
                }

                // Closes and draws the remainder, unless the last iteration already flushed.
                if (!finished) {

                    if (currentEntry != null) {
                        spline.lineTo(currentEntry.i(), fillMin);
                    }
                    spline.close();

                    trans.a(spline);
                    a(c, spline, fillColor, fillAlpha);
                }
            }

            // Band from the last entry (never left of o.g()) to the right edge o.h(), between the
            // clamped last value and the baseline. Its coordinates are already transformed, so the
            // path is drawn as is.
            o e = dataSet.f(dataSet.E() - 1);
            pointBuffer[0] = e.i();
            pointBuffer[1] = limits
                    ? Math.min(Math.max(e.b() * phaseY, minValue), maxValue)
                    : e.b() * phaseY;
            trans.a(pointBuffer);

            int x = (int) pointBuffer[0];
            if (x < o.g())
                x = (int) o.g();
            int y = (int) pointBuffer[1];

            pointBuffer[1] = fillMin;
            trans.a(pointBuffer);
            int fminy = (int) pointBuffer[1];

            spline.reset();
            spline.moveTo(x, fminy);
            spline.lineTo(x, y);
            spline.lineTo(o.h(), y);
            spline.lineTo(o.h(), fminy);
            spline.close();

            a(c, spline, fillColor, fillAlpha);

        } else {

            if (bounds.c > 0) {

                // Each call builds one path over at most MAX_BUF_SIZE entries and returns the
                // index to resume from. The loop stops once start reaches fired.
                do {
                    start = buildFillPath(dataSet, start, Math.min(fired, start + MAX_BUF_SIZE), spline, fillMin, phaseY, isStepped);
                    trans.a(spline);
                    a(c, spline, fillColor, fillAlpha);
                } while (start < fired);
            }
        }
    }

    /**
     * Builds one closed fill path from start toward end and returns the index to resume from. A
     * gap (width > 1) after a connected run closes the path there and returns that index. A gap
     * after another gap discards the path and restarts at the new entry.
     */
    private int buildFillPath(com.zenbefen.charting.h.b.f dataSet, int start, int end, Path spline, float fillMin, float phaseY, boolean isStepped) {

        o e = dataSet.f(start);
        final boolean limits = dataSet instanceof SuperGraphDataSet;
        float minValue = 0;
        float maxValue = 0;
        if (limits) {
            int index = ((SuperGraphDataSet) dataSet).getSeriesIndex();
            minValue = settings.getMinValue(index);
            maxValue = settings.getMaxValue(index);
        }

        spline.reset();

        spline.moveTo(e.i(), fillMin);
        spline.lineTo(e.i(), limits ? Math.min(Math.max(e.b() * phaseY, minValue), maxValue) : e.b() * phaseY);

        // create a new path
        int lastWidth = 2;
        for (int x = start + 1; x <= end; x++) {
            o ex = dataSet.f(x);

            int width = (int) (ex.i() - e.i());
            if (width > 1) {
                if (lastWidth == 1) {
                    // close the area at the previous entry and continue from here next time
                    spline.lineTo(e.i(), fillMin);
                    spline.close();
                    return x;
                }

                spline.reset();

                spline.moveTo(ex.i(), fillMin);
                spline.lineTo(ex.i(), limits ? Math.min(Math.max(ex.b() * phaseY, minValue), maxValue) : ex.b() * phaseY);
            } else {
                if (isStepped) {
                    // horizontal step to the next entry
                    spline.lineTo(ex.i(), limits ? Math.min(Math.max(e.b() * phaseY, minValue), maxValue) : e.b() * phaseY);
                }

                spline.lineTo(ex.i(), limits ? Math.min(Math.max(ex.b() * phaseY, minValue), maxValue) : ex.b() * phaseY);
            }

            lastWidth = width;
            e = ex;
        }

        spline.lineTo(e.i(), fillMin);
        spline.close();

        return end;
    }

    @Override
    protected void a(Canvas c, Path path, int fillColor, int fillAlpha) {
        // Style, colour and shader are saved and restored, so drawing a fill leaves the stroke
        // settings on h_3 unchanged.
        final Paint.Style previous = h_3.getStyle();
        final int color = h_3.getColor();
        final Shader shader = h_3.getShader();

        h_3.setStyle(Paint.Style.FILL);
        h_3.setColor(android.support.v4.graphics.b_2.b(fillColor, fillAlpha));
        if (gradient != null) {
            h_3.setShader(gradient);
        }

        c.drawPath(path, h_3);

        h_3.setShader(shader);
        h_3.setColor(color);
        h_3.setStyle(previous);
    }

}
