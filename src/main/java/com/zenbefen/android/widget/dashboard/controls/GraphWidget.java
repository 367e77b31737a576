/*
 * Draws a graph widget's stored data points as either a bar chart or a line chart; the layout
 * holds both chart views, and the one matching Graph.isBar() is shown. applyWidgetData sets fixed
 * chart options and visibility, applyWidgetTheme recolours axes, grid and background from the
 * theme's graph style, and onWidgetBound refreshes data through updateGraph. updateGraph chooses a
 * value mapping range from the pin type and rebuilds chart data from GraphData. Every fifth point,
 * starting at index 1, gets a timestamp label. It then sizes the y-axis label count from the
 * widget height and refreshes the header with the newest value.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.R;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.GraphData;
import com.zenbefen.android.model.additional.Point;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GraphStyle;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.graph.bar.RealtimeBarChart;
import com.zenbefen.android.widget.dashboard.views.graph.line.RealtimeLineChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Widget for showing Bar/Line charts.
 */
public class GraphWidget extends WidgetAdapter {

    /**
     * numberFormat formats only the latest point's real value for the header. timeFormat renders
     * x-axis timestamps in UK medium time style, for example 14:05:09, whatever the device locale
     * is.
     */
    private final DecimalFormat numberFormat = ValueFormatter.createFormat("#.####");
    private final DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);

    public GraphWidget() {
        super(AppResources.LayoutResources.control_graph, WidgetType.GRAPH.getEmptyTitleResId());
    }

    /**
     * Returns one highlight for each index where (i - 1) % 5 == 0, that is 1, 6, 11 and so on, the
     * same indices that get time labels. Java's remainder of -1 for i = 0 keeps index 0 out. Size
     * 12 gives 3 highlights, and size 0 or 1 gives an empty array. Data set index 0 is used
     * because the builders create only one set.
     */
    private static Highlight[] buildHighlights(int size) {
        List<Highlight> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (((i - 1) % 5) == 0) {
                list.add(new Highlight(i, 0));
            }
        }
        return list.toArray(new Highlight[list.size()]);
    }

    @Override
    public void setChildrenEnabled(View view, Project project, Widget widget, boolean interactive) {
        // Touch follows the interactive flag on both charts, including the hidden one, so it stays
        // consistent if the graph type changes later.
        super.setChildrenEnabled(view, project, widget, interactive);
        ((RealtimeBarChart) view.findViewById(AppResources.IdResources.graph_bar)).setTouchEnabled(interactive);
        ((RealtimeLineChart) view.findViewById(AppResources.IdResources.graph_line)).setTouchEnabled(interactive);
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        setupCharts(view, widget);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        updateGraph(view, project, widget);
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // Both chart views are styled whichever one is visible, so switching between bar and line
        // keeps the theme.
        GraphStyle graphStyle = appTheme.widget.graph;

        BarLineChartBase graphBar = (RealtimeBarChart) view.findViewById(AppResources.IdResources.graph_bar);
        styleChart(graphBar, themeManager, appTheme, graphStyle);
        graphBar = (RealtimeLineChart) view.findViewById(AppResources.IdResources.graph_line);
        styleChart(graphBar, themeManager, appTheme, graphStyle);
    }

    private void styleChart(BarLineChartBase chart, ThemeManager themeManager, AppTheme appTheme, GraphStyle graphStyle) {
        // Grid and axis lines use the theme colour at alpha 0.1, while the background uses the
        // style's own alpha.
        int gridLineColor = appTheme.parseColor(graphStyle.getGridLinesColor(), 0.1f);
        int gridBackColor = appTheme.parseColor(graphStyle.getGridBackgroundColor(), graphStyle.getGridBackgroundAlpha());
        // Tints the chart's background drawable with SRC_ATOP; the chart must have a background
        // set, because getBackground() is dereferenced directly.
        chart.getBackground().setColorFilter(gridBackColor, PorterDuff.Mode.SRC_ATOP);

        // A single text style serves both the x-axis timestamps and the y-axis value labels.
        TextStyle timestampStyle = appTheme.getTextStyle(graphStyle.getTimestampLabelTextStyle());
        Typeface timestampFont = themeManager.loadTypeface(chart.getContext(), timestampStyle.getFont(appTheme));
        int timestampFontSize = timestampStyle.getSize();
        int timestampTextColor = appTheme.parseColor(timestampStyle);

        XAxis xAxis = chart.getXAxis();
        xAxis.setGridColor(gridLineColor);
        xAxis.setAxisLineColor(gridLineColor);
        xAxis.setTypeface(timestampFont);
        xAxis.setTextColor(timestampTextColor);
        xAxis.setTextSize(timestampFontSize);
        // The axis line is drawn at 1.5 so it stands out from the 1-wide grid lines.
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setGridLineWidth(1f);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setGridColor(gridLineColor);
        axisLeft.setAxisLineColor(gridLineColor);
        axisLeft.setAxisLineWidth(1.5f);
        axisLeft.setZeroLineWidth(1.5f);
        axisLeft.setGridLineWidth(1f);
        axisLeft.setTypeface(timestampFont);
        axisLeft.setTextColor(timestampTextColor);
        axisLeft.setTextSize(timestampFontSize);
    }

    /**
     * Configures both charts, then shows only the one for the widget's type; here the other chart
     * is GONE, whereas updateGraph makes it INVISIBLE.
     */
    private void setupCharts(View view, Widget widget) {
        configureChart((RealtimeBarChart) view.findViewById(AppResources.IdResources.graph_bar), view);
        configureChart((RealtimeLineChart) view.findViewById(AppResources.IdResources.graph_line), view);

        if (((Graph) widget).isBar()) {
            view.findViewById(AppResources.IdResources.graph_bar).setVisibility(View.VISIBLE);
            view.findViewById(AppResources.IdResources.graph_line).setVisibility(View.GONE);
        } else {
            view.findViewById(AppResources.IdResources.graph_line).setVisibility(View.VISIBLE);
            view.findViewById(AppResources.IdResources.graph_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Text colours, text size and grid colour set here are the same properties styleChart sets
     * from the theme, so whichever runs last wins; the label count of 5 is replaced in
     * updateGraph.
     */
    private void configureChart(BarLineChartBase barChart, View view) {
        // Only horizontal zoom is allowed, so the y range stays as updateGraph sets it.
        barChart.setScaleXEnabled(true);
        barChart.setScaleYEnabled(false);

        barChart.setDescription("");

        barChart.setNoDataText("");

        // disable grid background
        barChart.setDrawGridBackground(false);

        // Left-aligning x labels makes each timestamp start at its own point instead of centring
        // on it.
        barChart.getRendererXAxis().getPaintAxisLabels().setTextAlign(Paint.Align.LEFT);

        int textColor = ContextCompat.getColor(view.getContext(), R.color.txt_graph);
        int gridColor = ContextCompat.getColor(view.getContext(), R.color.graph_grid);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setGridColor(gridColor);
        xAxis.setTextColor(textColor);
        xAxis.setTextSize(8f);

        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setDrawAxisLine(false);
        // Clears any fixed minimum left on the axis from earlier settings.
        axisLeft.resetAxisMinValue();
        // Five labels, with forcing on so they are spread evenly from bottom to top.
        axisLeft.setLabelCount(5, true);
        axisLeft.setGridColor(gridColor);
        // Labels are truncated to int toward zero: 2.7 shows "2" and -2.7 shows "-2".
        axisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                return String.valueOf((int) v);
            }
        });
        axisLeft.setTextColor(textColor);
        axisLeft.setTextSize(8f);

        YAxis axisRight = barChart.getAxisRight();
        axisRight.setEnabled(false);

        barChart.getLegend().setEnabled(false);
    }

    /**
     * Sets the header title from the widget label and its value text from the newest point, or
     * only the pin name when no single point is available.
     */
    protected void updateHeader(View view, Graph widget, Project project) {
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.IdResources.header);
        setHeaderTitle(headerView, widget.getLabel());

        GraphData dataSet = widget.getDataSet();
        // A null result, or one that does not hold exactly one point (for example an empty data
        // set), falls through to the pin-name-only branch.
        List<Point> dataPoints = dataSet.getLast(1);

        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, widget);

        if (dataPoints != null && dataPoints.size() == 1) {
            // The header shows getRealValue, while the charts plot getValue.
            String formattedData = numberFormat.format(dataPoints.get(0).getRealValue());
            formattedData = ValueFormatter.formatPinValueWithName(pin, formattedData, !project.isActive());
            headerView.setValueText(formattedData);
        } else {
            headerView.setValueText(ValueFormatter.getPinNameIf(pin, !project.isActive()));
        }
    }

    private void updateGraph(View view, Project project, Widget widget) {
        Graph graph = (Graph) widget;
        GraphData graphData = graph.getDataSet();

        // Graph min and max are truncated to int for the axis, so 10.9 becomes 10.
        graphData.setMinYAxis((int) graph.getMin());
        graphData.setMaxYAxis((int) graph.getMax());

        // Chooses the mapping range. The widget's own min/max is used when there is no pin, no
        // hardware model, no matching pin, or a pin that is neither analog nor virtual. Analog
        // pins use the model's analog range, and virtual pins use the fixed -9999 to 9999.
        if (graph.isPinEmpty()) {
            graphData.setMapping(graph.isRangeMappingOn(), (int) graph.getMin(), (int) graph.getMax());
        } else {
            HardwareModelsManager modelsManager = HardwareModelsManager.getInstance();

            HardwareModel model = modelsManager.getModelByWidget(project, graph);
            if (model == null) {
                graphData.setMapping(graph.isRangeMappingOn(), (int) graph.getMin(), (int) graph.getMax());
            } else {
                Pin pin = model.getPin(graph);
                if (pin == null) {
                    graphData.setMapping(graph.isRangeMappingOn(), (int) graph.getMin(), (int) graph.getMax());
                } else {
                    if (pin.getType() == PinType.ANALOG) {
                        graphData.setMapping(graph.isRangeMappingOn(), model.getArMin(), model.getArMax());
                    } else if (pin.getType() == PinType.VIRTUAL) {
                        graphData.setMapping(graph.isRangeMappingOn(), -9999, 9999);
                    } else {
                        graphData.setMapping(graph.isRangeMappingOn(), (int) graph.getMin(), (int) graph.getMax());
                    }
                }
            }
        }

        List<Point> dataPoints = graphData.get();

        // Highlights are built for every update but passed only to the line chart.
        Highlight[] emptyHighlights = buildHighlights(dataPoints.size());

        if (graph.isBar()) {
            RealtimeBarChart barChart = (RealtimeBarChart) view.findViewById(AppResources.IdResources.graph_bar);
            barChart.setVisibility(View.VISIBLE);
            // The unused chart is made INVISIBLE, so it keeps its layout space.
            view.findViewById(AppResources.IdResources.graph_line).setVisibility(View.INVISIBLE);
            barChart.setData(createBarData(graph.getColor(), dataPoints, createEmptyLabels(dataPoints)));
            barChart.setAxisRange(graph.getMin(), graph.getMax(), null);
            // The label count grows by 2 for each height unit above 2: height 2 gives 5, 3 gives 7
            // and 4 gives 9, while height 0 gives 1.
            barChart.getAxisLeft().setLabelCount((graph.getHeight() - 2) * 2 + 5, true);
            barChart.invalidate();
        } else {
            RealtimeLineChart lineChart = (RealtimeLineChart) view.findViewById(AppResources.IdResources.graph_line);
            lineChart.setVisibility(View.VISIBLE);
            view.findViewById(AppResources.IdResources.graph_bar).setVisibility(View.INVISIBLE);
            lineChart.setData(createLineData(graph.getColor(), dataPoints, createEmptyLabels(dataPoints)));
            lineChart.setAxisRangeAndHighlight(graph.getMin(), graph.getMax(), emptyHighlights);
            lineChart.getAxisLeft().setLabelCount((graph.getHeight() - 2) * 2 + 5, true);
            lineChart.invalidate();
        }

        // The header is refreshed after the chart, reading the same GraphData.
        updateHeader(view, graph, project);
    }

    /**
     * Produces one empty label per point; the data builders overwrite some of them by index, so
     * the list must be exactly as long as the point list.
     */
    private List<String> createEmptyLabels(List<Point> dataPoints) {
        List<String> emptyLabels = new ArrayList<>();
        for (int i = 0; i < dataPoints.size(); i++) {
            emptyLabels.add("");
        }
        return emptyLabels;
    }

    /**
     * Each point becomes a bar at x index equal to its position. Labels at indices 1, 6, 11 and so
     * on are replaced in place with formatted timestamps, and an empty point list yields a set
     * with no entries.
     */
    private BarData createBarData(int color, List<Point> dataPoints, List<String> labels) {
        List<BarEntry> yVals = new ArrayList<>();

        if (dataPoints.size() > 0) {
            int i = 0;
            for (Point point : dataPoints) {
                yVals.add(new BarEntry(point.getValue(), i));
                if (((i - 1) % 5) == 0) {
                    labels.set(i, timeFormat.format(new Date(point.getTimestamp())));
                }
                i++;
            }
        }

        BarDataSet set1 = new BarDataSet(yVals, "DataSet");
        // Highlighting is off, so the highlight colour and alpha 122 out of 255 have no effect
        // unless it is turned back on.
        set1.setHighlightEnabled(false);
        set1.setColor(color);
        set1.setHighLightColor(color);
        set1.setHighLightAlpha(122);
        set1.setDrawValues(false);
        // The chart data holds one immutable single-element list of data sets.
        List dataSets = Collections.singletonList(set1);

        return new BarData(labels, dataSets);
    }

    /**
     * Builds entries and timestamp labels exactly like createBarData, but as a 2-wide line with no
     * point circles and no value text.
     */
    private LineData createLineData(int color, List<Point> dataPoints, List<String> labels) {
        List<Entry> yVals = new ArrayList<>();

        if (dataPoints.size() > 0) {
            int i = 0;
            for (Point point : dataPoints) {
                yVals.add(new Entry(point.getValue(), i));
                if (((i - 1) % 5) == 0) {
                    labels.set(i, timeFormat.format(new Date(point.getTimestamp())));
                }
                i++;
            }
        }

        LineDataSet set1 = new LineDataSet(yVals, "DataSet");
        set1.setHighlightEnabled(false);
        set1.setDrawCircles(false);
        set1.setCircleRadius(2.5f);
        set1.setColor(color);
        set1.setDrawValues(false);
        set1.setLineWidth(2f);
        List dataSets = Collections.singletonList(set1);

        return new LineData(labels, dataSets);
    }

    /**
     * The adapter holds only its two formatters, so there is nothing to release per view.
     */
    @Override
    public void recycle(View root) {
        //do nothing
    }

}
