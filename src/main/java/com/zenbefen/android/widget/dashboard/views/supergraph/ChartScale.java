package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.util.SparseIntArray;

import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.GraphType;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts every stream of a super graph on one chart y axis running from 0 to getAxisMaximum(). Each
 * stream (by its position in the stream list) maps its own value range linearly onto a band of
 * that axis: the full height, or for HEIGHT scale the share of it its y axis min and max give in
 * percent. With an overridden y axis all streams share one value range. It also binds each
 * stream to the chart data set drawn for it and answers the axis renderer's label questions.
 */
public final class ChartScale {

    private static final float AXIS_MAXIMUM = 100f;

    /** One stream's settings as seen at the last update. */
    private static final class Stream {
        GraphType type;
        YAxisScale scale;
        int color;
        boolean visible;
        boolean showAxis;
        /** Value range, mapped onto [bandMin, bandMax] of the chart axis. */
        float min;
        float max;
        float bandMin;
        float bandMax;
        boolean clamp;
        /** Chart data index (0 line, 1 bar) and data set index, -1 until bound. */
        int dataIndex = -1;
        int dataSetIndex = -1;

        boolean sameScale(Stream other) {
            return other != null && type == other.type && scale == other.scale && color == other.color
                    && Float.compare(min, other.min) == 0 && Float.compare(max, other.max) == 0
                    && Float.compare(bandMin, other.bandMin) == 0 && Float.compare(bandMax, other.bandMax) == 0;
        }
    }

    private final List<Stream> streams = new ArrayList<>();
    /** (data index, data set index) packed into one key, to stream index. */
    private final SparseIntArray boundStreams = new SparseIntArray();
    private boolean sharedAxis = false;
    private int labelsCount = 5;

    private ThemePalette palette;
    private String falseLabel = "0";
    private String trueLabel = "1";
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private final DecimalFormat integerFormat = new DecimalFormat("#");

    void applyTheme(AppTheme appTheme, String falseLabel, String trueLabel) {
        this.palette = new ThemePalette(appTheme);
        this.falseLabel = falseLabel;
        this.trueLabel = trueLabel;
    }

    void clear() {
        streams.clear();
        boundStreams.clear();
    }

    /**
     * Recomputes every stream's range and band from the streams and their values. Returns true
     * when anything that changes the drawn points differs from before, so the data sets must be
     * rebuilt. Visibility set through setVisible is kept for streams that stay.
     */
    boolean update(List<GraphDataStream> dataStreams, boolean tagMode, boolean overrideYAxis, boolean live, int yAxisLabelsCount) {
        labelsCount = yAxisLabelsCount;
        List<Stream> updated = new ArrayList<>();
        float sharedMin = Float.MAX_VALUE;
        float sharedMax = -Float.MAX_VALUE;
        for (GraphDataStream dataStream : dataStreams) {
            Stream stream = new Stream();
            stream.type = dataStream.getGraphType();
            stream.scale = dataStream.getYAxisScale();
            stream.color = dataStream.getColor();
            stream.visible = dataStream.isVisible();
            stream.showAxis = dataStream.isShowYAxis();
            stream.bandMin = 0f;
            stream.bandMax = AXIS_MAXIMUM;

            float dataMin = Float.MAX_VALUE;
            float dataMax = -Float.MAX_VALUE;
            for (Value value : dataStream.getValues()) {
                dataMin = Math.min(dataMin, value.y);
                dataMax = Math.max(dataMax, value.y);
            }
            if (dataMin > dataMax) {
                dataMin = 0f;
                dataMax = 0f;
            }

            if (stream.type == GraphType.BINARY) {
                stream.min = dataStream.getSplitPin().getMin();
                stream.max = dataStream.getSplitPin().getMax();
            } else if (stream.scale == YAxisScale.MINMAX && dataStream.getYAxisMin() < dataStream.getYAxisMax()) {
                stream.min = dataStream.getYAxisMin();
                stream.max = dataStream.getYAxisMax();
                stream.clamp = true;
            } else if (stream.scale == YAxisScale.DELTA) {
                stream.min = dataMin - dataStream.getDelta();
                stream.max = dataMax + dataStream.getDelta();
            } else {
                stream.min = dataMin;
                stream.max = dataMax;
                if (stream.scale == YAxisScale.HEIGHT && dataStream.getYAxisMin() < dataStream.getYAxisMax()) {
                    // HEIGHT takes the y axis min and max as percent of the chart height.
                    stream.bandMin = AXIS_MAXIMUM * Math.max(0f, dataStream.getYAxisMin()) / 100f;
                    stream.bandMax = AXIS_MAXIMUM * Math.min(100f, dataStream.getYAxisMax()) / 100f;
                }
            }
            if (stream.max <= stream.min) {
                // A flat range gets one unit on each side, so the line sits in the middle.
                stream.min -= 1f;
                stream.max += 1f;
            }
            if (stream.type != GraphType.BINARY) {
                sharedMin = Math.min(sharedMin, stream.min);
                sharedMax = Math.max(sharedMax, stream.max);
            }
            updated.add(stream);
        }

        sharedAxis = overrideYAxis && !updated.isEmpty();
        if (sharedAxis && sharedMin <= sharedMax) {
            for (Stream stream : updated) {
                if (stream.type != GraphType.BINARY) {
                    stream.min = sharedMin;
                    stream.max = sharedMax;
                    stream.bandMin = 0f;
                    stream.bandMax = AXIS_MAXIMUM;
                }
            }
        }

        boolean changed = updated.size() != streams.size();
        for (int i = 0; i < updated.size(); i++) {
            Stream old = i < streams.size() ? streams.get(i) : null;
            if (!updated.get(i).sameScale(old)) {
                changed = true;
            }
            if (old != null && updated.get(i).type == old.type) {
                updated.get(i).dataIndex = old.dataIndex;
                updated.get(i).dataSetIndex = old.dataSetIndex;
            }
        }
        streams.clear();
        streams.addAll(updated);
        if (changed) {
            boundStreams.clear();
            for (Stream stream : streams) {
                stream.dataIndex = -1;
                stream.dataSetIndex = -1;
            }
        }
        return changed;
    }

    private Stream get(int index) {
        return index >= 0 && index < streams.size() ? streams.get(index) : null;
    }

    /* Scaling */

    float getAxisMaximum() {
        return AXIS_MAXIMUM;
    }

    /** Value to chart y: the stream's range onto its band; MINMAX values are clamped first. */
    float toChartY(int index, float value) {
        Stream stream = get(index);
        if (stream == null) {
            return value;
        }
        if (stream.clamp) {
            value = Math.max(stream.min, Math.min(value, stream.max));
        }
        return stream.bandMin + (value - stream.min) / (stream.max - stream.min) * (stream.bandMax - stream.bandMin);
    }

    /** Chart y back to the stream's value. */
    float toValue(int index, float chartY) {
        Stream stream = get(index);
        if (stream == null || stream.bandMax == stream.bandMin) {
            return chartY;
        }
        return stream.min + (chartY - stream.bandMin) / (stream.bandMax - stream.bandMin) * (stream.max - stream.min);
    }

    float scaleValue(int index, float value) {
        return toChartY(index, value);
    }

    /** Bottom of the stream's band, in chart y. */
    float getMin(int index) {
        Stream stream = get(index);
        return stream == null ? 0f : stream.bandMin;
    }

    /** Top of the stream's band, in chart y. */
    float getMax(int index) {
        Stream stream = get(index);
        return stream == null ? AXIS_MAXIMUM : stream.bandMax;
    }

    /** The fill baseline and lower gradient bound of the stream, in chart y. */
    float getMinValue(int index) {
        return getMin(index);
    }

    float getMaxValue(int index) {
        return getMax(index);
    }

    /* Streams and their data sets */

    int getStreamCount() {
        return streams.size();
    }

    boolean isVisible(int index) {
        Stream stream = get(index);
        return stream != null && stream.visible;
    }

    void setVisible(int index, boolean visible) {
        Stream stream = get(index);
        if (stream != null) {
            stream.visible = visible;
        }
    }

    /** All streams are drawn against the left axis. */
    boolean isOnAxis(int index, YAxis.AxisAlignment alignment) {
        return alignment == YAxis.AxisAlignment.LEFT;
    }

    void bindDataSet(int dataIndex, int dataSetIndex, int streamIndex) {
        Stream stream = get(streamIndex);
        if (stream == null) {
            return;
        }
        stream.dataIndex = dataIndex;
        stream.dataSetIndex = dataSetIndex;
        boundStreams.put(key(dataIndex, dataSetIndex), streamIndex);
    }

    private static int key(int dataIndex, int dataSetIndex) {
        return (dataIndex << 16) | (dataSetIndex & 0xFFFF);
    }

    /** Which sub-renderer draws stream slot i (0 line, 1 bar), -1 when nothing is bound. */
    int getRendererIndex(int slot) {
        Stream stream = get(slot);
        return stream == null ? -1 : stream.dataIndex;
    }

    /** The index of stream slot i's data set in its line or bar data, -1 when nothing is bound. */
    int getDataSetIndex(int slot) {
        Stream stream = get(slot);
        return stream == null ? -1 : stream.dataSetIndex;
    }

    /** The stream a highlight belongs to, -1 when none. */
    public int findIndex(Highlight highlight) {
        return findSeriesIndex(highlight.getDataIndex(), highlight.getDataSetIndex());
    }

    public int findSeriesIndex(int dataIndex, int dataSetIndex) {
        return boundStreams.get(key(dataIndex, dataSetIndex), -1);
    }

    /* Axis labels */

    /** True when all streams share one value range, so one label column serves them all. */
    boolean isSharedAxis() {
        return sharedAxis;
    }

    boolean hasPairedStreams() {
        return false;
    }

    boolean isLastPairSwapped() {
        return false;
    }

    boolean isOnSide(int index, YAxis.AxisAlignment alignment) {
        return isOnAxis(index, alignment);
    }

    boolean isAxisVisible(int index) {
        Stream stream = get(index);
        return stream != null && stream.showAxis;
    }

    boolean shouldDrawLabels(int index) {
        return isVisible(index);
    }

    /** Binary streams label only their low and high state. */
    boolean isMinMaxOnly(int index) {
        Stream stream = get(index);
        return stream != null && stream.type == GraphType.BINARY;
    }

    /** True when the stream spans the whole axis, so the axis entries fit its labels. */
    boolean usesAxisEntries(int index) {
        Stream stream = get(index);
        return stream == null || (stream.bandMin == 0f && stream.bandMax == AXIS_MAXIMUM);
    }

    String getMinLabel(int index) {
        return isMinMaxOnly(index) ? falseLabel : formatValue(index, getMin(index));
    }

    String getMaxLabel(int index) {
        return isMinMaxOnly(index) ? trueLabel : formatValue(index, getMax(index));
    }

    /** Formats a chart y as the stream's value. */
    public String formatValue(int index, float chartY) {
        Stream stream = get(index);
        float value = toValue(index, chartY);
        if (stream != null && stream.max - stream.min >= 10f * (labelsCount > 0 ? labelsCount : 1)) {
            return integerFormat.format(value);
        }
        return decimalFormat.format(value);
    }

    /** Formats a chart y of the shared axis. */
    String formatAxisValue(float chartY) {
        for (int i = 0; i < streams.size(); i++) {
            if (streams.get(i).type != GraphType.BINARY) {
                return formatValue(i, chartY);
            }
        }
        return formatValue(0, chartY);
    }

    /**
     * The stream's colour at a chart y: its own colour, or for a gradient colour the gradient
     * colour at that height of its band.
     */
    public int getColor(int index, float chartY) {
        Stream stream = get(index);
        if (stream == null) {
            return 0xFFFFFFFF;
        }
        if (palette != null && ColorUtils.isGradient(stream.color)) {
            int[] gradient = ColorUtils.resolveGradient(stream.color, palette);
            if (gradient != null && gradient.length > 0) {
                float range = stream.bandMax - stream.bandMin;
                float share = range == 0f ? 0f : (chartY - stream.bandMin) / range;
                share = Math.max(0f, Math.min(share, 1f));
                return gradient[Math.round(share * (gradient.length - 1))];
            }
        }
        return stream.color;
    }

    public int getDefaultColor(int index) {
        return getColor(index, getMax(index));
    }
}
