/*
 * Converts series values into chart entries and builds the vertical gradients that the super graph
 * draws with. Values become entries through a ChartScale in one of three ways: one entry per
 * value, a value snapped to a min or max threshold, or points resampled along a cubic spline
 * fitted with Apache Commons Math and clamped to the scale's range. Gradients are vertical
 * LinearGradients with evenly spaced stops, and some take their alpha from a second colour array.
 * GradientCache reuses gradients per slot and pixel span. The other helpers size labels and points
 * for a period or widget height and build a Joda time formatter.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.format.DateFormat;
import android.util.SparseArray;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.charting.data.BarEntry;
import com.zenbefen.charting.data.Entry;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class.
 */
public final class SuperGraphUtils {

    /**
     * Every caller in this class passes the same startX and endX, so the gradient runs purely
     * vertically; CLAMP extends the end colours beyond startY and endY.
     */
    private static LinearGradient createGradient(int[] colors, float startX, float endX, float startY, float endY) {
        return new LinearGradient(startX, startY, endX, endY, colors, createStops(colors.length), Shader.TileMode.CLAMP);
    }

    private static LinearGradient createBlendedGradient(int[] colors, int[] secondaryColors, float startX, float endX, float startY, float endY) {
        return new LinearGradient(startX, startY, endX, endY, blendColors(colors, secondaryColors),
                createStops(colors.length), Shader.TileMode.CLAMP);
    }

    /**
     * Keeps each RGB from colors and takes the alpha (0..255) from secondaryColors at the same
     * index. If the lengths differ, colors is returned unchanged.
     */
    private static int[] blendColors(final int[] colors, final int[] secondaryColors) {
        final int count = colors.length;
        if (count != secondaryColors.length) {
            return colors;
        }

        final int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            // Example: colour 0xFF336699 with secondary alpha 128 becomes 0x80336699.
            result[i] = Color.argb(secondaryColors[i], Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
        }
        return result;
    }

    /**
     * Spreads the stops evenly over 0..1, so size 3 gives 0, 0.5, 1 and size 5 gives 0, 0.25, 0.5,
     * 0.75, 1. With size 1 the single stop ends up as 1.0, because stops[lastIndex] overwrites
     * stops[0].
     */
    private static float[] createStops(int size) {
        final int lastIndex = size - 1;
        final float posShift = 1.0f / lastIndex;

        final float[] stops = new float[size];
        stops[0] = 0.0f;
        // The end stops are set directly rather than from i * posShift, so the last stop is
        // exactly 1.0 with no rounding error.
        stops[lastIndex] = 1.0f;

        for (int i = 1; i < lastIndex; i++) {
            stops[i] = i * posShift;
        }
        return stops;
    }

    /**
     * Creates thresholded list of POINTS(from details)
     */
    static List<Entry> toThresholdPoints(int sideIndex,
                                     List<Value> values,
                                     float middle,
                                     float min, float max,
                                     ChartScale scale) {
        ArrayList<Entry> points = new ArrayList<>();
        points.ensureCapacity(values.size());

        for (Value value : values) {
            points.add(toThresholdPoint(sideIndex, value, middle, min, max, scale));
        }

        return points;
    }

    /**
     * Creates thresholded SINGLE POINT(from details) placed at max when above middle, otherwise at min
     */
    static Entry toThresholdPoint(int sideIndex,
                                         Value m,
                                         float middle,
                                         float min, float max,
                                         ChartScale scale) {
        // A value equal to middle counts as below and goes to min; the chosen threshold is still
        // in value units and goes through the scale like any plain value.
        float threshold = m.y > middle ? max : min;
        return new BarEntry(m.x, scale.toChartY(sideIndex, threshold));
    }

    /**
     * Creates ENTRIES(from details) with scale applied
     */
    static List<BarEntry> toEntries(int sideIndex, List<Value> values, ChartScale scale) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.ensureCapacity(values.size());

        for (Value value : values) {
            entries.add(toEntry(sideIndex, value, scale));
        }

        return entries;
    }

    /**
     * Creates single ENTRY with scale applied
     */
    static BarEntry toEntry(int sideIndex, Value value, ChartScale scale) {
        return new BarEntry(value.x, scale.toChartY(sideIndex, value.y));
    }

    /**
     * Creates POINTS array from details with scale applied
     */
    static List<Entry> toPoints(int sideIndex, List<Value> values, ChartScale scale) {
        ArrayList<Entry> points = new ArrayList<>();
        points.ensureCapacity(values.size());

        for (Value value : values) {
            points.add(toPoint(sideIndex, value, scale));
        }

        return points;
    }


    /**
     * Creates interpolated POINTS starting at the given index
     */
    static List<Entry> interpolateRange(int sideIndex, List<Value> values, ChartScale scale,
                                    int startIndex, int endIndex, int sampleStep) {
        ArrayList<Entry> points = new ArrayList<>();

        int count = endIndex - startIndex;
        int numPoints = values.size();
        // With four or fewer values nothing is interpolated and an empty list is returned.
        if ((numPoints > 4)) {
            // sampling values
            // Sampling starts sampleStep values before startIndex, but never before 0, so the
            // curve has data to the left of the range.
            final int offset = Math.max(startIndex - sampleStep, 0);
            final int pointsRange = numPoints - offset;

            // SplineInterpolator needs at least three points with strictly increasing x, so the
            // values from offset onward must meet that or interpolate throws.
            double x[] = new double[pointsRange];
            double y[] = new double[pointsRange];

            for (int i = offset; i < numPoints; i++) {
                Value m = values.get(i);
                x[i - offset] = m.x;
                y[i - offset] = m.y;
            }

            PolynomialSplineFunction splineIntreplorator = new SplineInterpolator().interpolate(x, y);

            // The clamp bounds are the scale's chart limits mapped back to value units, so any
            // spline overshoot past the chart's min or max is cut off at those limits.
            float max = scale.toValue(sideIndex, scale.getMax(sideIndex));
            float min = scale.toValue(sideIndex, scale.getMin(sideIndex));
            // startIndex must be at least 1 because each segment starts at the previous value, and
            // a sampleStep of at least 1 keeps that previous x inside the spline's domain. Each
            // segment adds numSteps points from the previous x up to, but not including, the next
            // x; for example, a gap of 10 gives 20 points 0.5 apart.
            for (int i = startIndex; i < numPoints; i++) {
                Value prevMeasurement = values.get(i - 1);
                float xNext = values.get(i).x;

                float range = xNext - prevMeasurement.x;
                int numSteps = pickSampleCount(range);
                float step = range / numSteps;
                for (int j = 0; j < numSteps; j++) {

                    float xValue = prevMeasurement.x + j * step;
                    float value = (float) splineIntreplorator.value(xValue);
                    float yValue = value < min ? min : (value > max ? max : value);

                    points.add(new Entry(xValue, scale.toChartY(sideIndex, yValue)));
                }
            }

            // The segment loops never reach the last value's x, so it is added once here,
            // evaluated and clamped like the other points.
            Value last = values.get(numPoints - 1);
            float value = (float) splineIntreplorator.value(last.x);
            value = value < min ? min : (value > max ? max : value);

            points.add(new Entry(last.x, scale.toChartY(sideIndex, value)));
        }

        return points;
    }

    /**
     * Creates interpolated POINTS for all values
     */
    static List<Entry> interpolateSpline(int sideIndex, List<Value> values, ChartScale scale) {
        ArrayList<Entry> points = new ArrayList<>();

        int count = values.size();
        // Five or more values are needed; with fewer, an empty list is returned.
        if ((count > 4)) {
            double x[] = new double[count];
            double y[] = new double[count];

            for (int i = 0; i < count; i++) {
                Value m = values.get(i);
                x[i] = m.x;
                y[i] = m.y;
            }

            PolynomialSplineFunction splineIntreplorator = new SplineInterpolator().interpolate(x, y);

            int last = count - 1;
            float max = scale.toValue(sideIndex, scale.getMax(sideIndex));
            float min = scale.toValue(sideIndex, scale.getMin(sideIndex));

            // Each gap between neighbouring values is sampled with its start included and its end
            // excluded. The final value is appended through toPoint with its raw y, neither
            // clamped nor taken from the spline.
            for (int i = 0; i < count; i++) {
                if (i == last) {
                    points.add(toPoint(sideIndex, values.get(values.size() - 1), scale));
                } else {
                    Value nextMeasurement = values.get(i + 1);
                    float xValue = values.get(i).x;
                    float range = nextMeasurement.x - xValue;
                    int numSteps = pickSampleCount(range);
                    float step = range / numSteps;
                    for (int j = 0; j < numSteps; j++) {

                        float xPosition = xValue + j * step;
                        float value = (float) splineIntreplorator.value(xPosition);
                        float yValue = value < min ? min : (value > max ? max : value);

                        points.add(new Entry(xPosition, scale.toChartY(sideIndex, yValue)));
                    }
                }
            }
        }

        return points;
    }

    /**
     * Creates single POINT from details
     */
    static Entry toPoint(int sideIndex, Value value, ChartScale scale) {
        return new Entry(value.x, scale.toChartY(sideIndex, value.y));
    }

    /**
     * Returns the period's own label count for weekly periods, otherwise the given count
     */
    static int resolveLabelCount(final GraphPeriod period, final int currentCount) {
        if (period != GraphPeriod.WEEK && period != GraphPeriod.WEEK_HOURLY) {
            return currentCount;
        }
        return period.getLabelsCount();
    }

    /**
     * Adopts points(POINTS) to the view size
     */
    public static int calculatePointCount(final SuperGraph graph) {
        // Heights below 3 give fewer than 5 points: height 2 gives 3 and height 1 gives 1, while
        // height 6 gives 11.
        int height = graph.getHeight();
        // 5 points at height 3, + 2 points for each further height unit
        return 5 + (height - 3) * 2;
    }

    static org.joda.time.format.DateTimeFormatter createTimeFormatter (final Context ctx,
                                                  final GraphPeriod period,
                                                  final boolean isShort) {
        // The period supplies a 12-hour or 24-hour pattern to match the device setting, and
        // Locale.US keeps month names, day names and AM/PM markers in English whatever the device
        // locale.
        boolean is24H = DateFormat.is24HourFormat(ctx);
        return org.joda.time.format.DateTimeFormat.forPattern(isShort ? period.getShortTimeFormat(is24H) : period.getTimeFormat(is24H)).withLocale(Locale.US);
    }

    /**
     * Wider gaps get denser sampling: a gap of 50 gives 32, 35 gives 24, 10 gives 20, and 2 or
     * less gives 16. The bounds are exclusive, so exactly 40 gives 24 and exactly 30 gives 20.
     */
    private static int pickSampleCount(float range) {
        if (range > 40) {
            return 32;
        }  else if (range > 30) {
            return 24;
        } else if (range > 2) {
            return 20;
        } else  {
            return 16;
        }
    }

    /**
     * Holds a fixed number of slots chosen at construction, each a SparseArray of gradients keyed
     * by pixel span; an index outside 0..numGradients-1 makes ArrayList.get throw.
     */
    static final class GradientCache {

        private final ArrayList<SparseArray<LinearGradient>> cache = new ArrayList<>();

        GradientCache(int numGradients) {
            cache.ensureCapacity(numGradients);
            for (int i = 0; i < numGradients; i++) {
                cache.add(new SparseArray<LinearGradient>());
            }
        }

        LinearGradient getGradient(int index, float startY, float endY, int[] colors) {
            SparseArray<LinearGradient> gradients = cache.get(index);
            // The key packs both pixel positions into one truncated int, so startY 12.5 and endY
            // 300 give 125300. The colours are not part of the key, so a later call with the same
            // span returns the gradient built first.
            int key = (int) ((10000 * startY) + endY);
            LinearGradient gradient = gradients.get(key);
            if (gradient == null) {
                gradient = createGradient(colors, 0, 0, startY, endY);
                gradients.put(key, gradient);
            }
            return gradient;
        }

        LinearGradient getBlendedGradient(int index, float startY, float endY, int[] colors, int[] secondaryColors) {
            SparseArray<LinearGradient> gradients = cache.get(index);
            int key = (int) ((10000 * startY) + endY);
            LinearGradient gradient = gradients.get(key);
            if (gradient == null) {
                // A null secondary array falls back to the plain gradient, which is what
                // createLineGradient gets before setColor has run.
                if (secondaryColors == null) {
                    gradient = createGradient(colors, 0, 0, startY, endY);
                } else {
                    gradient = createBlendedGradient(colors, secondaryColors, 0, 0, startY, endY);
                }
                gradients.put(key, gradient);
            }
            return gradient;
        }

    }
}
