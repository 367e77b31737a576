/*
 * Binds a history-graph widget model to a line chart that plots pin series over a chosen period,
 * using four colour and legend slots. The widget also has a period picker, a legend that toggles
 * series, and clear/export buttons that appear when the chart is swiped left. applyWidgetData
 * creates the swipe, button, period and legend listeners once and keeps them on the views or in
 * view tags. setViewListener later gives those listeners the callback object, and recycle drops
 * those references again. applyWidgetTheme fills the shared colour arrays and installs the axis
 * renderers that onWidgetBound relies on, so it needs to run before data is bound. onWidgetBound
 * reads the active flag that setChildrenEnabled stores in a tag, then either shows a status
 * message or maps each pin's values onto time slots to build data sets and Y-axis bounds.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.R;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.GestureDetectorCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenbefen.android.AppCache;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.GraphValue;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearPinDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ExportGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.graph.HistoryGraphLegendView;
import com.zenbefen.android.widget.dashboard.views.graph.HistoryGraphPeriodPickerView;
import com.zenbefen.android.widget.dashboard.views.graph.line.axis.LabeledXAxisRenderer;
import com.zenbefen.android.widget.dashboard.views.graph.line.axis.StrokedYAxisRenderer;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HistoryGraphWidget extends WidgetAdapter {

    /**
     * Formatters for the one-hour and six-hour periods, picked by the device's 24-hour setting.
     * Locale.US keeps the am/pm markers, weekday names and month names in English whatever the
     * device locale is.
     */
    private static final SimpleDateFormat FORMAT_TIME_24H = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat FORMAT_TIME_12H = new SimpleDateFormat("hh:mmaa", Locale.US);

    /**
     * The DAY period uses the same clock pattern in 24-hour mode. In 12-hour mode it shows only
     * the hour and marker, which keeps the labels short.
     */
    private static final SimpleDateFormat FORMAT_TIME_24H_DAY = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat FORMAT_HOUR_12H = new SimpleDateFormat("hhaa", Locale.US);

    private static final SimpleDateFormat FORMAT_WEEKDAY = new SimpleDateFormat("E", Locale.US);
    private static final SimpleDateFormat FORMAT_MONTH_DAY = new SimpleDateFormat("MMM dd", Locale.US);

    /**
     * Indexed by pin slot 0 to 3 and filled in applyWidgetTheme. Until the theme has been applied,
     * every entry is 0, which Android reads as a fully transparent colour.
     */
    private final int[] circleColors = new int[4];
    private final int[] lineColors = new int[4];

    /**
     * Hands the widget's layout resource to the adapter base class, which inflates it.
     */
    public HistoryGraphWidget() {
        super(AppResources.LayoutResources.control_history_graph);
    }

    /**
     * Turns an epoch-millisecond timestamp into an axis label in the format that suits the period.
     */
    private static String formatTimestamp(Context context, long ts, GraphPeriod period) {
        Date date = new Date(ts);
        return getDateFormat(context, period).format(date);
    }

    /**
     * Hour-scale periods show clock time and DAY shows time or hour, both following the user's
     * 24-hour preference. WEEK shows the weekday, while MONTH and any other period show month and
     * day.
     */
    private static SimpleDateFormat getDateFormat(Context context, GraphPeriod period) {
        SimpleDateFormat dateFormat;
        switch (period) {
            case ONE_HOUR:
            case SIX_HOURS: {
                if (DateFormat.is24HourFormat(context)) {
                    dateFormat = FORMAT_TIME_24H;
                } else {
                    dateFormat = FORMAT_TIME_12H;
                }
                break;
            }
            case DAY: {
                if (DateFormat.is24HourFormat(context)) {
                    dateFormat = FORMAT_TIME_24H_DAY;
                } else {
                    dateFormat = FORMAT_HOUR_12H;
                }
                break;
            }
            case WEEK: {
                dateFormat = FORMAT_WEEKDAY;
                break;
            }
            case MONTH: {
                dateFormat = FORMAT_MONTH_DAY;
                break;
            }

            default:
                dateFormat = FORMAT_MONTH_DAY;
                break;
        }
        return dateFormat;
    }

    /**
     * Used only for periods that force a fixed label count. It spreads that many labels over the
     * period's count slots and formats the middle of each group of step slots. Example: 60 slots
     * and 6 labels give step 10, so label i sits at slot offset 10*i+5. Because step uses integer
     * division, slots left over at the end get no label; 7 slots and 3 labels put labels at
     * offsets 1, 3 and 5 only. Other periods pass null to the renderer.
     */
    private static void applyXAxisLabels(LineChart chart, GraphPeriod obj) {
        String[] labels = null;
        if (obj.isForcedLabelsCount()) {
            int labelsCount = obj.getLabelsCount();
            Context context = chart.getContext();
            labels = new String[labelsCount];
            // Counts whole granularity units since the epoch, then steps back count slots, so the
            // window ends at the current slot.
            long startCount = (System.currentTimeMillis() / obj.granularity.scale) - obj.count;
            int step = obj.count / labelsCount;
            for (int i = 0; i < labelsCount; i++) {
                labels[i] = formatTimestamp(context, (startCount + (step * i) + (step / 2)) * obj.granularity.scale, obj);
            }
        }
        // The cast only works once styleChart has installed a LabeledXAxisRenderer; with the
        // library's default renderer it would throw.
        LabeledXAxisRenderer renderer = (LabeledXAxisRenderer) chart.getRendererXAxis();
        renderer.setLabels(labels);
    }

    /**
     * Builds one x-value per slot for LineData, in the same order as buildTimestampIndex. Because
     * of the pre-increment, slot i is labelled with unit startCount+i+1. Example with count 3: the
     * labels are for units startCount+1, +2 and +3, and the last one is the current unit.
     */
    private static String[] buildXAxisLabels(LineChart chart, GraphPeriod period) {
        String[] labels = new String[period.count];
        long startCount = (System.currentTimeMillis() / period.granularity.scale) - period.count;
        Context context = chart.getContext();
        for (int i = 0; i < period.count; ) {
            labels[i] = formatTimestamp(context, (startCount + (++i)) * period.granularity.scale, period);
        }
        return labels;
    }

    /**
     * Shows an empty chart that keeps the period's x labels and hides the Y labels. It also
     * unlinks all four legend slots from data sets. It is static so PeriodSelectedListener can
     * call it when the period changes on an inactive widget.
     */
    private static void resetGraphView(View view, HistoryGraph graphWidget) {
        LineChart chart = (LineChart) view.findViewById(AppResources.IdResources.graph);
        applyXAxisLabels(chart, graphWidget.getPeriod());

        chart.getAxisLeft().setDrawLabels(false);

        String[] xValues = buildXAxisLabels(chart, graphWidget.getPeriod());
        chart.setData(new LineData(xValues, new ArrayList<ILineDataSet>()));
        chart.invalidate();

        HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(AppResources.IdResources.legend);
        // Legend clicks are switched off here because there are no data sets left for them to
        // toggle.
        legendView.setClickable(false);

        // A legend id of -1 marks a slot that no data set in the chart backs.
        updateLegendItem(view, 0, -1);
        updateLegendItem(view, 1, -1);
        updateLegendItem(view, 2, -1);
        updateLegendItem(view, 3, -1);
    }

    /**
     * Compute Y-axis bound for seen Y-axis coords.
     *
     * @param value  value to compute Y-axis for. Can be negative!
     * @param moreEq if should be as more as possible to round.
     * @return Y-axis value
     */
    private static float computeAxisBound(double value, boolean moreEq) {
        // Only the magnitude is rounded; the sign is put back at the end.
        float absValue = (float) Math.abs(value);
        boolean negative = value < 0;
        // Rounding the magnitude of a negative number up moves the value down, so for negative
        // input the direction is flipped. Example: -23 as an upper bound rounds 23 down to 20,
        // giving -20, which is still at or above -23.
        moreEq = negative ^ moreEq;

        float result;
        // Picks the rounding step from the magnitude: units below 10, tens below 100, hundreds
        // below 1000.
        if (absValue < 10) {
            result = roundToUnitStep(absValue, moreEq);
        } else if (absValue < 100) {
            result = roundToTensStep(absValue, moreEq);
        } else if (absValue < 1000) {
            result = roundToHundredsStep(absValue, moreEq);
        } else {
            // From 1000 up, the whole thousands are kept and the remainder is rounded with the
            // hundreds step. Example: 2345 rounded up gives 2000 + 300 + 40 + 10 = 2350.
            result = ((int) absValue / 1000) * 1000 + roundToHundredsStep((absValue % 1000f), moreEq);
        }
        return negative ? -result : result;
    }

    /**
     * Snaps a value in [0, 10). Rounding up gives 1 below 1, 5 below 5 and otherwise 10. Rounding
     * down gives 5 above 5 and otherwise 0, so exactly 5 rounded down becomes 0. The two checks
     * reject input outside that range.
     */
    private static float roundToUnitStep(float abs, boolean moreEq) {
        if (abs < 0) throw new IllegalArgumentException("abs should be >= 0");
        if (abs >= 10) throw new IllegalArgumentException("abs should be < 10");
        if (moreEq) {
            if (abs < 1) {
                return 1;
            } else if (abs < 5) {
                return 5;
            } else {
                return 10;
            }
        } else {
            if (abs > 5) {
                return 5;
            } else {
                return 0;
            }
        }
    }

    /**
     * Keeps the tens and snaps the ones digit with roundToUnitStep. Example: 47 rounds up to 40 +
     * 10 = 50 and down to 40 + 5 = 45.
     */
    private static float roundToTensStep(float abs, boolean moreEq) {
        if (abs < 0) throw new IllegalArgumentException("abs should be >= 0");
        if (abs >= 100) throw new IllegalArgumentException("abs should be < 100");
        return 10 * ((int) abs / 10) + roundToUnitStep(abs % 10, moreEq);
    }

    /**
     * Keeps the hundreds and passes the rest of the value to roundToTensStep, so fractions are
     * carried through by the float modulo.
     */
    private static float roundToHundredsStep(float abs, boolean moreEq) {
        if (abs < 0) throw new IllegalArgumentException("abs should be >= 0");
        if (abs >= 1000) throw new IllegalArgumentException("abs should be < 1000");
        return 100 * ((int) abs / 100) + roundToTensStep((abs % 100), moreEq);
    }

    /**
     * Records which position in the chart's LineData backs legend slot index. onWidgetBound passes
     * the position of the data set it has just added, and -1 means none.
     */
    private static void updateLegendItem(View view, int index, int legendId) {
        HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(AppResources.IdResources.legend);
        legendView.setLegendId(index, legendId);
    }

    /**
     * Called when the dashboard switches between edit and live mode. Besides enabling the
     * children, it stores the flag in a tag for onWidgetBound, switches the swipe gesture on or
     * off, and hides the action buttons when disabled.
     */
    @Override
    public void setChildrenEnabled(View view, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(view, project, widget, enabled);

        view.setTag(AppResources.IdResources.tag_view_active, enabled);

        // The swipe listener is read from the tag that applyWidgetData sets, so that method has to
        // have run before this one.
        SwipeTouchListener swipeEvent = (SwipeTouchListener) view.findViewById(AppResources.IdResources.layout_graph).getTag(AppResources.IdResources.tag_swipe_listener);
        swipeEvent.enabled = enabled;

        final LineChart chart = (LineChart) view.findViewById(AppResources.IdResources.graph);
        final TextView message = (TextView) view.findViewById(AppResources.IdResources.graph_message);
        final View actionsView = view.findViewById(AppResources.IdResources.layout_actions);

        ((HistoryGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker)).setClickable(enabled);

        final HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(AppResources.IdResources.legend);
        if (enabled) {
            // Before the first layout the chart width is 0. In that case the actions view is left
            // alone instead of being parked at offset 0 over the chart.
            if (chart.getMeasuredWidth() > 0) {
                actionsView.setVisibility(View.VISIBLE);
                // The actions view is moved one chart width to the right, so it waits just past
                // the right edge until a left fling slides it in.
                actionsView.setTranslationX(chart.getMeasuredWidth());
            }
            legendView.setClickable(true);
        } else {
            legendView.setClickable(false);
            // Clears the legend selection when the widget is disabled.
            legendView.clearSelection();
            // A negative translation means the actions are showing; chart, message and actions
            // slide back over 150 ms.
            if (chart.getTranslationX() < 0) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(chart, "translationX", 0),
                        ObjectAnimator.ofFloat(message, "translationX", 0),
                        ObjectAnimator.ofFloat(actionsView, "translationX", chart.getMeasuredWidth()));
                animatorSet.setDuration(150);
                animatorSet.start();
            }
        }
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widgetBase) {
        HistoryGraph widget = (HistoryGraph) widgetBase;

        LineChart chart = (LineChart) view.findViewById(AppResources.IdResources.graph);
        TextView message = (TextView) view.findViewById(AppResources.IdResources.graph_message);
        View graphLayout = view.findViewById(AppResources.IdResources.layout_graph);

        //with swiper
        SwipeTouchListener swipeEvent = new SwipeTouchListener(chart, message, view.findViewById(AppResources.IdResources.layout_actions));
        graphLayout.setOnTouchListener(swipeEvent);
        graphLayout.setTag(AppResources.IdResources.tag_swipe_listener, swipeEvent);

        //clear history
        Button clearHistoryButton = (Button) view.findViewById(AppResources.IdResources.action_clear_history);
        // The clear and export listeners get their project and pin data in onWidgetBound and their
        // callbacks in setViewListener.
        ClearHistoryClickListener clearHistoryListener = new ClearHistoryClickListener();
        clearHistoryButton.setOnClickListener(clearHistoryListener);
        clearHistoryButton.setTag(AppResources.IdResources.tag_button_listener, clearHistoryListener);

        //export data
        Button exportDataButton = (Button) view.findViewById(AppResources.IdResources.action_export_data);
        ExportClickListener exportClickListener = new ExportClickListener();
        exportDataButton.setOnClickListener(exportClickListener);
        exportDataButton.setTag(AppResources.IdResources.tag_button_listener, exportClickListener);

        HistoryGraphPeriodPickerView periodPickerView = (HistoryGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker);
        // The listener keeps this widget model and project id. Without callbacks, which
        // setViewListener supplies, it still updates the model and the message but sends no
        // request.
        periodPickerView.setOnGraphPeriodSelectedListener(new PeriodSelectedListener(widget, project.getId()));
        periodPickerView.setPeriods(GraphPeriod.HISTORY_GRAPH_PERIODS);
        periodPickerView.setSelected(widget.getPeriod());

        HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(AppResources.IdResources.legend);
        // The legend listener toggles data set visibility on this chart only.
        legendView.setOnLegendClickListener(new LegendClickListener(chart));
    }

    @Override
    public void setViewListener(View view, WidgetCallback callbacks) {
        super.setViewListener(view, callbacks);

        HistoryGraphPeriodPickerView periodPickerView = (HistoryGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker);
        if (periodPickerView != null) {
            HistoryGraphPeriodPickerView.OnGraphPeriodSelectedListener listener = periodPickerView.getOnGraphPeriodSelectedListener();
            if (listener instanceof PeriodSelectedListener) {
                ((PeriodSelectedListener) listener).setCallback(callbacks);
            }
        }

        View clearHistoryButton = view.findViewById(AppResources.IdResources.action_clear_history);
        if (clearHistoryButton != null) {
            // The listener is taken from the tag without a null check, so this relies on
            // applyWidgetData having stored it.
            ClearHistoryClickListener listener = (ClearHistoryClickListener) clearHistoryButton.getTag(AppResources.IdResources.tag_button_listener);
            listener.setCallback(callbacks);
        }

        View exportDataButton = view.findViewById(AppResources.IdResources.action_export_data);
        if (exportDataButton != null) {
            ExportClickListener listener = (ExportClickListener) exportDataButton.getTag(AppResources.IdResources.tag_button_listener);
            listener.setCallback(callbacks);
        }
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widgetBase) {
        HistoryGraph historyGraph = (HistoryGraph) widgetBase;
        // When the tag was never set, equals returns false, so the view is treated as inactive.
        boolean active = Boolean.TRUE.equals(view.getTag(AppResources.IdResources.tag_view_active));

        LineChart chart = (LineChart) view.findViewById(AppResources.IdResources.graph);
        TextView message = (TextView) view.findViewById(AppResources.IdResources.graph_message);

        String value = historyGraph.getValue();

        YAxis leftAxis = chart.getAxisLeft();
        // Grows the Y labels with widget height: height 3 gives 5 labels and each extra row adds
        // 2, so height 4 gives 7. The true flag forces exactly that count.
        int labelCount = (historyGraph.getHeight() - 3) * 2 + 5;
        leftAxis.setLabelCount(labelCount, true);

        View clearHistoryButton = view.findViewById(AppResources.IdResources.action_clear_history);
        ClearHistoryClickListener clearClick = (ClearHistoryClickListener) clearHistoryButton.getTag(AppResources.IdResources.tag_button_listener);
        // Re-run on every bind so that clear and export act on the pins, target and period the
        // model has now.
        clearClick.setup(historyGraph, project.getId());

        View exportDataButton = view.findViewById(AppResources.IdResources.action_export_data);
        ExportClickListener exportClickListener = (ExportClickListener) exportDataButton.getTag(AppResources.IdResources.tag_button_listener);
        exportClickListener.setup(historyGraph, project.getId());

        updateLegend(view, historyGraph);

        // In active mode, being offline shows a network message and leaves the chart untouched. A
        // null value shows an empty chart plus a loading message if the widget reports itself
        // active. In inactive mode a null value shows an empty chart with no message.
        if (active) {
            if (!SystemHelper.isNetworkConnected(view.getContext())) {
                message.setText(AppResources.StringResources.error_network_is_off);
                message.setVisibility(View.VISIBLE);
                return;
            } else if (value == null) {
                resetGraphView(view, historyGraph);
                if (historyGraph.isActive()) {
                    message.setText(AppResources.StringResources.inform_loading);
                    message.setVisibility(View.VISIBLE);
                }
                return;
            }
        } else if (value == null) {
            resetGraphView(view, historyGraph);
            message.setVisibility(View.GONE);
            return;
        }

        // The value string "no_data" gets its own message. A non-null value with no stored data
        // gets the not-enough-data prompt instead.
        if ("no_data".equals(value)) {
            resetGraphView(view, historyGraph);
            message.setText(AppResources.StringResources.error_no_data);
            message.setVisibility(View.VISIBLE);
            return;
        } else if (historyGraph.getData() == null) {
            resetGraphView(view, historyGraph);
            message.setText(AppResources.StringResources.prompt_no_enough_data);
            message.setVisibility(View.VISIBLE);
            return;
        } else {
            message.setVisibility(View.GONE);
        }

        List<ILineDataSet> dataSets = new ArrayList<>();

        GraphPeriod period = historyGraph.getPeriod();
        // Both label sets and the timestamp index are computed from the current time for the same
        // period, so chart positions line up with the labels.
        applyXAxisLabels(chart, period);
        String[] xValues = buildXAxisLabels(chart, period);

        // Maps each slot's timestamp to its x position. A value whose timestamp is not exactly on
        // a slot boundary finds no key and is left off the chart.
        LongSparseArray<Integer> indexes = buildTimestampIndex(period);

        HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(AppResources.IdResources.legend);
        // All legend slots are unlinked first; only pins that produce a data set are linked again
        // below.
        updateLegendItem(view, 0, -1);
        updateLegendItem(view, 1, -1);
        updateLegendItem(view, 2, -1);
        updateLegendItem(view, 3, -1);

        // Starting at the extremes lets the first plotted value replace both bounds.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;

        boolean noData = true;
        int count = historyGraph.getPinsCount();
        for (int i = 0; i < count; i++) {
            List<GraphValue> history = historyGraph.getGraphData(i);
            // Turns the data position i into the slot of the i-th configured pin, which picks its
            // colour and legend entry.
            int pinIndex = getVisiblePinIndex(historyGraph, i);
            // A pin with no history adds no data set, so its legend slot stays at -1.
            if (history == null) {
                continue;
            }

            List<Entry> entries = new ArrayList<>();
            for (GraphValue graphValue : history) {
                Integer index = indexes.get(graphValue.ts);
                if (index != null) {
                    entries.add(new Entry(graphValue.value, index));
                    if (graphValue.value < min) {
                        min = graphValue.value;
                    }
                    if (graphValue.value > max) {
                        max = graphValue.value;
                    }
                }
            }
            // noData stays true only when no pin produced even one entry on the slot grid.
            if (!entries.isEmpty()) {
                noData = false;
            }

            // The data set is added even when it is empty, so the positions in dataSets match the
            // legend ids recorded below.
            LineDataSet graphDataSet = new LineDataSet(entries, "DataSet");
            graphDataSet.setColor(lineColors[pinIndex]);
            graphDataSet.setDrawValues(false);
            graphDataSet.setLineWidth(2f);

            // One point cannot form a line, so it is drawn as a small filled circle. The test uses
            // the raw history size, not the number of entries that matched a slot.
            if (history.size() == 1) {
                graphDataSet.setDrawCircles(true);
                graphDataSet.setCircleRadius(2f);
                graphDataSet.setDrawCircleHole(false);
                graphDataSet.setCircleColor(circleColors[pinIndex]);
            } else {
                graphDataSet.setDrawCircles(false);
            }

            dataSets.add(graphDataSet);

            // Visibility comes from the legend's toggle state, so a series the user hid stays
            // hidden after a rebind.
            graphDataSet.setVisible(legendView.isActive(pinIndex));
            updateLegendItem(view, pinIndex, dataSets.size() - 1);
        }

        // With no plotted points the Y labels are hidden and a prompt is shown, but the empty data
        // sets are still set on the chart below.
        if (noData) {
            chart.getAxisLeft().setDrawLabels(false);
            message.setText(AppResources.StringResources.prompt_no_enough_data);
            message.setVisibility(View.VISIBLE);
        } else {
            YAxis axis = chart.getAxisLeft();
            axis.setDrawLabels(true);

            // With fixed coordinates the model's min and max replace the observed ones before the
            // checks below.
            if (!historyGraph.isAutoYCoords()) {
                max = historyGraph.getMax();
                min = historyGraph.getMin();
            }

            // A flat series gets max raised by 1 so the axis has a span. axisRange stays 0, so the
            // two-decimal formatter and floor path are still chosen below.
            float axisRange = Math.abs(max - min);
            if (axisRange == 0.0f) {
                max += 1;
            }

            if (axisRange < 10) {
                axis.setValueFormatter(decimalFormatter);
            } else {
                axis.setValueFormatter(integerFormatter);
            }

            // For auto coordinates, small ranges are floored: 2.3 to 7.8 becomes 2 to 8, and a
            // flat 4 becomes 4 to 6. Larger ranges are snapped outward by computeAxisBound: 13 to
            // 87 becomes 10 to 90.
            if (historyGraph.isAutoYCoords()) {
                if (axisRange < 10) {
                    min = (float) Math.floor(min);
                    max = (float) Math.floor(max + 1);
                } else {
                    min = computeAxisBound(min, false);
                    max = computeAxisBound(max, true);
                }
            }
            axis.setAxisMinValue(min);
            axis.setAxisMaxValue(max);
        }

        // The x-values hold period.count labels, and every entry's x index comes from
        // buildTimestampIndex, so points sit under their own labels.
        LineData lineData = new LineData(xValues, dataSets);
        chart.setData(lineData);
        chart.invalidate();
    }

    @Override
    public void recycle(View view) {
        LineChart chart = (LineChart) view.findViewById(AppResources.IdResources.graph);
        if (chart != null) {
            chart.getAxisLeft().setValueFormatter(null);
            chart.getAxisRight().setValueFormatter(null);
        }

        HistoryGraphPeriodPickerView periodPickerView = (HistoryGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker);
        if (periodPickerView != null) {
            HistoryGraphPeriodPickerView.OnGraphPeriodSelectedListener listener = periodPickerView.getOnGraphPeriodSelectedListener();
            if (listener instanceof PeriodSelectedListener) {
                ((PeriodSelectedListener) listener).release();
            }
        }

        HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(AppResources.IdResources.legend);
        if (legendView != null) {
            HistoryGraphLegendView.OnLegendClickListener listener = legendView.getOnLegendClickListener();
            if (listener instanceof LegendClickListener) {
                ((LegendClickListener) listener).release();
            }
        }

        View clearHistoryButton = view.findViewById(AppResources.IdResources.action_clear_history);
        if (clearHistoryButton != null) {
            // As in setViewListener, the tag is expected to hold the listener that applyWidgetData
            // stored.
            ClearHistoryClickListener listener = (ClearHistoryClickListener) clearHistoryButton.getTag(AppResources.IdResources.tag_button_listener);
            listener.setCallback(null);
        }

        View exportDataButton = view.findViewById(AppResources.IdResources.action_export_data);
        if (exportDataButton != null) {
            ExportClickListener listener = (ExportClickListener) exportDataButton.getTag(AppResources.IdResources.tag_button_listener);
            listener.setCallback(null);
        }
    }

    /**
     * Uses the same slot formula as buildXAxisLabels: the key for x index k is (startCount+k+1)
     * times the granularity scale. The key is in epoch milliseconds.
     */
    private LongSparseArray<Integer> buildTimestampIndex(GraphPeriod obj) {
        LongSparseArray<Integer> hashMap = new LongSparseArray<>();
        long startCount = (System.currentTimeMillis() / obj.granularity.scale) - obj.count;
        for (int i = 0; i < obj.count; ) {
            hashMap.put((startCount + (++i)) * obj.granularity.scale, i - 1);
        }
        return hashMap;
    }

    /**
     * Returns the slot of the index-th pin whose pin index is not -1, skipping unset pins.
     * Example: pins set, unset, set with index 1 gives slot 2. If there are fewer configured pins,
     * it falls back to slot 0.
     */
    private int getVisiblePinIndex(HistoryGraph historyGraph, int index) {
        //skip disabled pins
        int realIndex = 0;
        int count = historyGraph.getPinsCount();
        for (int i = 0; i < count; i++) {
            SplitPin pin = historyGraph.getPin(i);
            if (pin.getPinIndex() != -1) {
                if (index == realIndex) {
                    return i;
                } else {
                    realIndex++;
                }
            }
        }
        return 0;
    }

    /**
     * Shows the legend with one label per pin when the model asks for legends, or removes it from
     * layout otherwise. It then asks the whole widget view to lay out again.
     */
    private void updateLegend(View view, HistoryGraph historyGraph) {
        HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(AppResources.IdResources.legend);

        if (historyGraph.isShowLegends()) {
            legendView.setVisibility(View.VISIBLE);
            int count = historyGraph.getPinsCount();
            for (int i = 0; i < count; i++) {
                legendView.setLabel(i, historyGraph.getPin(i).getLabel());
            }
        } else {
            legendView.setVisibility(View.GONE);
        }

        view.requestLayout();
    }

    private void styleChart(BarLineChartBase chart,
                            int gridLinesColor,
                            int textColor,
                            int axisLineColor,
                            int textSize,
                            String font) {
        // The chart ignores touch, so gestures reach the swipe listener on the enclosing graph
        // layout instead.
        chart.setTouchEnabled(false);
        chart.setDescription("");
        chart.setNoDataText("");
        chart.setDrawGridBackground(false);

        // These renderers must be in place before data is bound: applyXAxisLabels casts to
        // LabeledXAxisRenderer, and the left axis stroke uses axisLineColor.
        chart.setXAxisRenderer(new LabeledXAxisRenderer(chart));
        chart.setRendererLeftYAxis(new StrokedYAxisRenderer(chart, axisLineColor));

        Typeface typeface = ThemeManager.getInstance().loadTypeface(chart.getContext(), font);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setGridColor(gridLinesColor);
        xAxis.setAxisLineColor(gridLinesColor);
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(textSize);
        xAxis.setTextColor(textColor);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setGridLineWidth(1f);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.resetAxisMinValue();
        // Five labels is the default; onWidgetBound replaces it with a count based on widget
        // height.
        leftAxis.setLabelCount(5, true);
        leftAxis.setGridColor(gridLinesColor);
        leftAxis.setAxisLineColor(gridLinesColor);
        leftAxis.setTypeface(typeface);
        leftAxis.setTextSize(textSize);
        leftAxis.setTextColor(textColor);
        leftAxis.setValueFormatter(integerFormatter);
        leftAxis.setAxisLineWidth(1.5f);
        leftAxis.setZeroLineWidth(1.5f);
        leftAxis.setGridLineWidth(1f);

        // Only the left axis is drawn, and the library's own legend is replaced by
        // HistoryGraphLegendView.
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        LineChart chart = (LineChart) view.findViewById(AppResources.IdResources.graph);
        TextView message = (TextView) view.findViewById(AppResources.IdResources.graph_message);
        StyledOffsetButton clearHistoryButton = (StyledOffsetButton) view.findViewById(AppResources.IdResources.action_clear_history);
        StyledOffsetButton exportDataButton = (StyledOffsetButton) view.findViewById(AppResources.IdResources.action_export_data);

        ThemeHelper.applyStyledButton(exportDataButton, appTheme, appTheme.widgetSettings.button.secondaryButton1);
        ThemeHelper.applyStyledButton(clearHistoryButton, appTheme, appTheme.widgetSettings.button.criticalButton);

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // On medium- and high-density screens, each action button's height is set to its label
        // text size plus 2 dp above and below. Example at 1.5 density with 12-size text: 6 px
        // padding plus 18 px gives 24 px.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH || densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            int padding2x = (int) ThemeHelper.dpToPx(2f, context) * 2;

            ViewGroup.LayoutParams layoutParams = exportDataButton.getLayoutParams();
            TextStyle textStyle = appTheme.getTextStyle(appTheme.widgetSettings.button.secondaryButton1.getLabelTextStyle());
            layoutParams.height = padding2x + (int) ThemeHelper.dpToPx(textStyle.getSize(), context);
            exportDataButton.forceLayout();

            layoutParams = clearHistoryButton.getLayoutParams();
            textStyle = appTheme.getTextStyle(appTheme.widgetSettings.button.criticalButton.getLabelTextStyle());
            layoutParams.height = padding2x + (int) ThemeHelper.dpToPx(textStyle.getSize(), context);
            clearHistoryButton.forceLayout();
        }

        HistoryGraphStyle graphStyle = appTheme.widget.historyGraph;

        View graphContainer = view.findViewById(AppResources.IdResources.graph_container);

        // Lines and circles take the same theme colours but are kept in separate arrays.
        lineColors[0] = appTheme.parseColor(graphStyle.getGraphLine1Color());
        lineColors[1] = appTheme.parseColor(graphStyle.getGraphLine2Color());
        lineColors[2] = appTheme.parseColor(graphStyle.getGraphLine3Color());
        lineColors[3] = appTheme.parseColor(graphStyle.getGraphLine4Color());

        circleColors[0] = appTheme.parseColor(graphStyle.getGraphLine1Color());
        circleColors[1] = appTheme.parseColor(graphStyle.getGraphLine2Color());
        circleColors[2] = appTheme.parseColor(graphStyle.getGraphLine3Color());
        circleColors[3] = appTheme.parseColor(graphStyle.getGraphLine4Color());

        TextStyle historyGraphLegendTextStyle = appTheme.getTextStyle(graphStyle.getLegend1LabelTextStyle());
        HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(AppResources.IdResources.legend);
        legendView.setStyle(appTheme, historyGraphLegendTextStyle);

        // Legend slots use the same colours as the series they toggle.
        for (int i = 0; i < 4; i++) {
            legendView.setLegendColor(i, circleColors[i]);
        }

        ((HistoryGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker)).setStyle(appTheme);
        themeManager.applyTextStyle(message, appTheme, appTheme.getTextStyle(graphStyle.getMessageTextStyle()));

        TextStyle timestampTextStyle = appTheme.getTextStyle(graphStyle.getTimestampLabelTextStyle());
        int timeLabelColor = appTheme.parseColor(timestampTextStyle.getColor(), timestampTextStyle.getAlpha());
        // Grid lines use the style's grid-lines colour at alpha 0.1. The grid-background colour
        // with its own alpha is used both as the left-axis stroke colour and as the container
        // background.
        int backgroundColor = appTheme.parseColor(graphStyle.getGridLinesColor(), 0.1f);
        int axisLineColor = appTheme.parseColor(graphStyle.getGridBackgroundColor(), graphStyle.getGridBackgroundColorAlpha());
        styleChart(chart, backgroundColor, timeLabelColor, axisLineColor, timestampTextStyle.getSize(),
                timestampTextStyle.getFont(appTheme));

        graphContainer.setBackground(new ColorDrawable(axisLineColor));
    }

    /**
     * Slides the chart and message left to show the action buttons on a left fling, and slides
     * them back on a right fling. Each move is a 150 ms animation of all three views together.
     */
    private static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private LineChart chart;
        private TextView message;
        private View actionsView;

        SwipeGestureListener(LineChart chart, TextView message, View actionsView) {
            this.chart = chart;
            this.message = message;
            this.actionsView = actionsView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event, so the view keeps receiving the rest of the
            // gesture and onFling can fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float distanceX = e2.getX() - e1.getX();
            // Both the horizontal distance and the horizontal speed must exceed 100 (pixels and
            // pixels per second) for the swipe to count.
            if (Math.abs(distanceX) > 100 && Math.abs(velocityX) > 100) {
                if (distanceX > 0) {// right
                    // Only slides back if the actions are actually showing.
                    if (chart.getTranslationX() < 0) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(chart, "translationX", 0),
                                ObjectAnimator.ofFloat(message, "translationX", 0),
                                ObjectAnimator.ofFloat(actionsView, "translationX", chart.getMeasuredWidth()));
                        animatorSet.setDuration(150);
                        animatorSet.start();
                    }
                } else {// left
                    // An actions view still invisible from layout is first parked just off the
                    // right edge so it can slide in.
                    if (actionsView.getVisibility() == View.INVISIBLE) {
                        actionsView.setVisibility(View.VISIBLE);
                        actionsView.setTranslationX(chart.getMeasuredWidth());
                    }

                    // Only starts from rest, so repeated left flings don't push the chart further.
                    if (chart.getTranslationX() == 0) {
                        AnimatorSet animatorSet = new AnimatorSet();

                        // The chart moves left by the actions width plus the button margin, which
                        // leaves a gap beside the buttons.
                        int translationX = -actionsView.getMeasuredWidth() -
                                actionsView.getResources().getDimensionPixelOffset(R.dimen.history_graph_button_margin);
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(chart, "translationX", translationX),
                                ObjectAnimator.ofFloat(message, "translationX", translationX),
                                ObjectAnimator.ofFloat(actionsView, "translationX", 0));
                        animatorSet.setDuration(150);
                        animatorSet.start();
                    }
                }
            }
            return false;
        }
    }

    private static class SwipeTouchListener implements View.OnTouchListener {
        private GestureDetectorCompat gestureDetector;

        /**
         * Off until setChildrenEnabled turns it on, so a view that is not live ignores swipes.
         */
        private boolean enabled = false;

        SwipeTouchListener(LineChart chart, TextView message, View actionsView) {
            SwipeGestureListener gestureListener = new SwipeGestureListener(chart, message, actionsView);
            gestureDetector = new GestureDetectorCompat(chart.getContext(), gestureListener);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!enabled) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // While a gesture is in progress, the parent is asked not to intercept it, so
                    // a scrolling container does not take the horizontal fling. The request is
                    // lifted when the gesture ends.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Handles a new period choice from the picker. It stores the period in the model and the app
     * cache, refreshes the clear listener, and then requests new data or shows an empty chart.
     */
    private static class PeriodSelectedListener implements HistoryGraphPeriodPickerView.OnGraphPeriodSelectedListener {
        private HistoryGraph graph;
        private int projectId;
        private WidgetCallback callbacks;

        PeriodSelectedListener(HistoryGraph graph, int projectId) {
            this.graph = graph;
            this.projectId = projectId;
        }

        public void setCallback(WidgetCallback callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * Called from recycle; with graph null, later selections return at once.
         */
        public void release() {
            this.graph = null;
            this.callbacks = null;
        }

        @Override
        public void onPeriodSelected(HistoryGraphPeriodPickerView periodPickerView, GraphPeriod period) {
            if (graph == null) {
                return;
            }

            GraphPeriod oldPeriod = graph.getPeriod();

            // Selecting the period that is already shown does nothing.
            if (oldPeriod == period) {
                return;
            }

            graph.setPeriod(period);

            // The period is also saved in the app cache under the project and widget ids.
            AppCache.getInstance().setHistoryPeriod(projectId, graph.getId(), period);

            // This assumes the picker's direct parent is the widget root view that holds the
            // chart, message and buttons.
            View widgetView = (View) periodPickerView.getParent();

            ClearHistoryClickListener clearHistoryListener =
                    (ClearHistoryClickListener) widgetView.findViewById(AppResources.IdResources.action_clear_history).getTag(AppResources.IdResources.tag_button_listener);
            // The clear listener's refetch action includes the period, so it is rebuilt. Export
            // does not depend on the period.
            if (clearHistoryListener != null) {
                clearHistoryListener.setup(graph, projectId);
            }

            // An active widget shows a loading message and requests data for the new period. An
            // inactive one just shows an empty chart with the new labels.
            if (graph.isActive()) {
                if (SystemHelper.isNetworkConnected(periodPickerView.getContext())) {
                    TextView message = (TextView) widgetView.findViewById(AppResources.IdResources.graph_message);
                    message.setText(AppResources.StringResources.inform_loading);
                    message.setVisibility(View.VISIBLE);

                    if (callbacks != null) {
                        ServerAction graphDataAction = GetGraphDataGroupAction.getGraphDataAction(projectId, graph);
                        callbacks.sendAction(graphDataAction);
                    }
                } else {
                    TextView message = (TextView) widgetView.findViewById(AppResources.IdResources.graph_message);
                    message.setText(AppResources.StringResources.error_network_is_off);
                    message.setVisibility(View.VISIBLE);
                }
            } else {
                resetGraphView(widgetView, graph);
            }
        }
    }

    /**
     * Takes a snapshot of the pins at setup. A click builds one clear action for each set pin plus
     * a data refetch and hands them to the callbacks for confirmation.
     */
    private static class ClearHistoryClickListener implements View.OnClickListener {
        private GetGraphDataGroupAction groupAction;

        private WidgetCallback callbacks;

        private int projectId;
        private int targetId;

        private int[] pinIndices = new int[4];
        private char[] pinTypeCodes = new char[4];

        public void setCallback(WidgetCallback callbacks) {
            this.callbacks = callbacks;
        }

        public void setup(HistoryGraph graph, int projectId) {
            this.projectId = projectId;
            this.targetId = graph.getTargetId();

            // Reads all four pin slots by position; unset slots keep index -1 and are skipped on
            // click.
            for (int i = 0; i < 4; i++) {
                pinIndices[i] = graph.getPinIndex(i);

                PinType pinType = graph.getPinType(i);
                if (pinType == null) {
                    // '0' stands in for a slot that has no pin type.
                    pinTypeCodes[i] = '0';
                } else {
                    pinTypeCodes[i] = pinType.code;
                }
            }

            // Prebuilt refetch for the current period. Only pins that have a type are added to it.
            groupAction = new GetGraphDataGroupAction(WidgetType.LOGGER, projectId, graph.getTargetId(), graph.getId(), graph.getPeriod());
            for (int i = 0; i < 4; i++) {
                SplitPin pin = graph.getPin(i);
                if (pin != null && pin.getPinType() != null) {
                    groupAction.add(pin.getPinType(), pin.getPinIndex());
                }
            }
        }

        @Override
        public void onClick(View view) {
            boolean addGetGraphData = false;

            List<ServerAction> actions = new LinkedList<>();
            // When no slot has a pin index, no actions are built and no confirmation is shown.
            for (int i = 0; i < 4; i++) {
                int pinIndex = pinIndices[i];
                if (pinIndex != -1) {
                    actions.add(new ClearPinDataAction(projectId, targetId, pinTypeCodes[i], pinIndex));
                    addGetGraphData = true;
                }
            }
            if (addGetGraphData) {
                // The refetch comes after the clear actions in the list.
                actions.add(groupAction.build());

                if (callbacks != null) {
                    callbacks.showConfirmAction(actions, -1, AppResources.StringResources.alert_confirm_clear_history);
                }
            }

            // This assumes the button sits directly in the actions view, which sits directly in
            // the widget root.
            View actionsView = (View) view.getParent();
            View widgetView = (View) actionsView.getParent();
            LineChart chart = (LineChart) widgetView.findViewById(AppResources.IdResources.graph);
            TextView message = (TextView) widgetView.findViewById(AppResources.IdResources.graph_message);
            // The actions slide away on every click, whether or not a confirmation was shown.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(chart, "translationX", 0),
                    ObjectAnimator.ofFloat(message, "translationX", 0),
                    ObjectAnimator.ofFloat(actionsView, "translationX", chart.getMeasuredWidth()));
            animatorSet.setDuration(150);
            animatorSet.start();
        }
    }

    /**
     * Asks for confirmation of an export of this graph's data, using the ids stored at the last
     * setup. The ids come from onWidgetBound, which calls setup on every bind.
     */
    private static class ExportClickListener implements View.OnClickListener {
        private WidgetCallback callbacks;

        private int projectId;
        private int targetId;
        private int graphId;

        public void setup(HistoryGraph graph, int projectId) {
            this.projectId = projectId;
            this.graphId = graph.getId();
            this.targetId = graph.getTargetId();
        }

        public void setCallback(WidgetCallback callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onClick(View view) {
            ExportGraphDataAction exportGraphDataAction = new ExportGraphDataAction(projectId, targetId, graphId);
            if (callbacks != null) {
                callbacks.showConfirmAction(Collections.<ServerAction>singletonList(exportGraphDataAction),
                        AppResources.StringResources.alert_export_title,
                        AppResources.StringResources.alert_export_message);
            }

            //animating views
            View actionsView = (View) view.getParent();
            View widgetView = (View) actionsView.getParent();
            LineChart chart = (LineChart) widgetView.findViewById(AppResources.IdResources.graph);
            TextView message = (TextView) widgetView.findViewById(AppResources.IdResources.graph_message);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(chart, "translationX", 0),
                    ObjectAnimator.ofFloat(message, "translationX", 0),
                    ObjectAnimator.ofFloat(actionsView, "translationX", chart.getMeasuredWidth()));
            animatorSet.setDuration(150);
            animatorSet.start();
        }
    }

    /**
     * Whole-number Y labels. styleChart sets this as the default, and onWidgetBound uses it for
     * ranges of 10 or more.
     */
    private final YAxisValueFormatter integerFormatter = new YAxisValueFormatter() {
        private final DecimalFormat format = ValueFormatter.createFormat("#");

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return format.format(value);
        }
    };

    /**
     * Y labels with up to two decimals, used for ranges below 10, including a flat series.
     */
    private final YAxisValueFormatter decimalFormatter = new YAxisValueFormatter() {
        private final DecimalFormat format = ValueFormatter.createFormat("#.##");

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return format.format(value);
        }
    };

    /**
     * Shows or hides the data set at the given position in the chart's current LineData and
     * redraws. A null result from the lookup leaves the chart unchanged.
     */
    private final class LegendClickListener implements HistoryGraphLegendView.OnLegendClickListener {
        LineChart chart;

        LegendClickListener(LineChart chart) {
            this.chart = chart;
        }

        public void release() {
            this.chart = null;
        }

        @Override
        public void onLegendClick(int index, boolean visible) {
            // After release, clicks do nothing.
            if (chart == null) {
                return;
            }
            LineData lineData = chart.getLineData();
            ILineDataSet dataSet = lineData.getDataSetByIndex(index);
            if (dataSet == null) {
                return;
            }
            dataSet.setVisible(visible);
            chart.invalidate();
        }
    }
}
