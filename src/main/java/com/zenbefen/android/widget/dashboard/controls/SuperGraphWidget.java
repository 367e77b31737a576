/*
 * Binds a multi-stream graph widget model to its dashboard view and routes user actions on it back
 * to the host as data requests or widget actions. applyWidgetData builds four helper objects once
 * per view and stores them as listeners on the chart, period picker, legend layouts and buttons.
 * setViewListener, onWidgetBound and recycle later retrieve those helpers by casting the views'
 * listeners, so applyWidgetData must run on a view before any of them. The helpers hold the
 * current SuperGraph and project id; recycle nulls the graph in each helper so the callbacks that
 * check it do nothing afterwards.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppCache;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.ActionTag;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.supergraph.ChartScale;
import com.zenbefen.android.widget.dashboard.views.supergraph.LegendLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.LegendsLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphChart;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphPeriodPickerView;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphUtils;
import com.zenbefen.android.widget.dashboard.views.supergraph.ValuesLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.ArrayList;

public class SuperGraphWidget extends WidgetAdapter {

    /**
     * Passed to the chart as the third argument of setGraph in onWidgetBound and used as the
     * GraphController live mode; true only for instances built by createFullscreen.
     */
    private boolean fullscreen = false;
    /**
     * Visible range given to the chart in live mode: 30 here, 60 for the fullscreen variant.
     */
    private int visibleRange = 30;
    private int xLabelsCount = 5;

    /**
     * Lets createFullscreen choose a different layout resource; the public constructor always uses
     * the regular layout.
     */
    private SuperGraphWidget(int layoutRes) {
        super(layoutRes);
    }

    public SuperGraphWidget() {
        super(AppResources.LayoutResources.control_super_graph);
    }

    /**
     * Uses an anonymous subclass so getLabelsCount returns a fixed 5 instead of computing it from
     * the graph. The fields are set after construction but before any view is applied, so
     * applyWidgetData and onWidgetBound see the fullscreen values (range 60, 10 x labels).
     */
    public static SuperGraphWidget createFullscreen() {
        SuperGraphWidget widget = new SuperGraphWidget(AppResources.LayoutResources.control_super_graph_fullscreen) {
            @Override
            protected int getLabelsCount(SuperGraph superGraph) {
                return 5;
            }
        };
        widget.fullscreen = true;
        widget.visibleRange = 60;
        widget.xLabelsCount = 10;
        return widget;
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        // Runs once per inflated view and creates the helper objects, which later methods find
        // again through the views' listener getters.
        SuperGraphChart chart = (SuperGraphChart) view.findViewById(AppResources.IdResources.graph);
        chart.setVisibleRangeLive(visibleRange);
        chart.setDefaultXLabelsCount(xLabelsCount);

        ValuesLayout valuesLayout = (ValuesLayout) view.findViewById(AppResources.IdResources.values);
        LegendsLayout legendsLayout = (LegendsLayout) view.findViewById(AppResources.IdResources.legend);
        TextView messageView = (TextView) view.findViewById(AppResources.IdResources.graph_message);
        // A single instance serves both layouts, so a click in either one can update the other;
        // onLegendClick tells the source apart by reference.
        LegendClickListener legendClickListener = new LegendClickListener(chart, valuesLayout, legendsLayout);
        legendsLayout.setOnLegendClickListener(legendClickListener);
        valuesLayout.setOnLegendClickListener(legendClickListener);

        // Values start fully transparent; ChartSelectionListener fades them in on highlight and
        // out again when nothing is selected.
        valuesLayout.setAlpha(0.0f);

        TextView labelView = (TextView) view.findViewById(AppResources.IdResources.label);
        ChartSelectionListener selectionListener = new ChartSelectionListener(
                chart.getStreamHelper(),
                valuesLayout, legendsLayout,
                labelView, messageView
        );
        chart.setOnChartValueSelectedListener(selectionListener);
        chart.setHighlightBarView(valuesLayout);

        SuperGraphPeriodPickerView pickerView = (SuperGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker);
        // The same controller handles period changes and pull-to-refresh. The picker's listener is
        // where setViewListener, onWidgetBound and recycle look it up, so this is the only place
        // it is created.
        GraphController helper = new GraphController(chart, messageView, legendsLayout, valuesLayout);
        // Live mode follows the fullscreen flag here, not the graph period; the period-based live
        // flag is computed separately in onWidgetBound.
        helper.setLiveMode(fullscreen);
        pickerView.setOnGraphPeriodSelectedListener(helper);
        chart.setOnRefreshListener(helper);

        // One shared listener for both buttons, so giving it a graph or callback through the
        // fullscreen button also affects the more button.
        GraphClickListener graphClickListener = new GraphClickListener();
        view.findViewById(AppResources.IdResources.action_fullscreen).setOnClickListener(graphClickListener);
        view.findViewById(AppResources.IdResources.action_more).setOnClickListener(graphClickListener);
    }

    @Override
    public void setViewListener(View view, WidgetCallback l) {
        // Hands the host callback to each helper so their requests and clicks can reach the host.
        // It relies on applyWidgetData having already installed the helpers on this view.
        super.setViewListener(view, l);

        SuperGraphPeriodPickerView pickerView = (SuperGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker);
        GraphController helper = (GraphController) pickerView.getOnGraphPeriodSelectedListener();
        helper.setActionListener(l);

        SuperGraphChart chart = (SuperGraphChart) view.findViewById(AppResources.IdResources.graph);
        ChartSelectionListener selectionListener = (ChartSelectionListener) chart.getOnChartValueSelectedListener();
        selectionListener.setActionListener(l);

        OffsetImageButton fullscreenView = (OffsetImageButton) view.findViewById(AppResources.IdResources.action_fullscreen);
        View.OnClickListener clickListener = fullscreenView.getOnClickListener();
        // Only the fullscreen button is checked; the more button shares the same instance, so it
        // gets the callback too.
        if (clickListener instanceof GraphClickListener) {
            GraphClickListener graphClickListener = (GraphClickListener) clickListener;
            graphClickListener.setActionListener(l);
        }
    }

    @Override
    public void setChildrenEnabled(View view, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(view, project, widget, enabled);

        SuperGraphChart chart = (SuperGraphChart) view.findViewById(AppResources.IdResources.graph);
        // The touch flag doubles as the previous enabled state because it is always set together
        // with refresh below. Chart data is reset only on a change from disabled to enabled, not
        // on every call.
        if (enabled && !chart.isTouchEnabled()) {
            chart.resetData();
        }
        chart.setTouchEnabled(enabled);
        chart.setRefreshEnabled(enabled);
    }

    /**
     * The default label count comes from the number of points in the graph; it becomes the second
     * argument of chart.setGraph. The fullscreen variant overrides this with a constant.
     */
    protected int getLabelsCount(SuperGraph superGraph) {
        return SuperGraphUtils.calculatePointCount(superGraph);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        SuperGraph superGraph = (SuperGraph) widget;
        GraphPeriod period = superGraph.getPeriod();
        ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();

        SuperGraphChart chart = (SuperGraphChart) view.findViewById(AppResources.IdResources.graph);
        FontSizeDependentTextView titleView = (FontSizeDependentTextView) view.findViewById(AppResources.IdResources.label);

        ValuesLayout valuesLayout = (ValuesLayout) view.findViewById(AppResources.IdResources.values);
        LegendsLayout legendsLayout = (LegendsLayout) view.findViewById(AppResources.IdResources.legend);

        SuperGraphPeriodPickerView periodPicker = (SuperGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker);

        TextView messageView = (TextView) view.findViewById(AppResources.IdResources.graph_message);


        // Rebinds the helpers to the current model and project id, so refreshes, period changes
        // and flings made after this bind act on this graph.
        GraphController helper = (GraphController) periodPicker.getOnGraphPeriodSelectedListener();
        helper.bind(superGraph, project.getId());
        ChartSelectionListener chartSelectionListener = (ChartSelectionListener) chart.getOnChartValueSelectedListener();
        chartSelectionListener.bind(superGraph, project.getId());

        OffsetImageButton fullscreenView = (OffsetImageButton) view.findViewById(AppResources.IdResources.action_fullscreen);
        // Visibility is changed only when it differs, which avoids redundant setVisibility calls
        // on every bind.
        if (superGraph.isAllowFullScreen()) {
            if (fullscreenView.getVisibility() != View.VISIBLE) {
                fullscreenView.setVisibility(View.VISIBLE);
            }
        } else {
            if (fullscreenView.getVisibility() == View.VISIBLE) {
                fullscreenView.setVisibility(View.GONE);
            }
        }
        View.OnClickListener clickListener = fullscreenView.getOnClickListener();
        if (clickListener instanceof GraphClickListener) {
            GraphClickListener graphClickListener = (GraphClickListener) clickListener;
            graphClickListener.setGraph(superGraph);
        }

        // One alignment value is shared by the title, the legends and the values rows.
        TextAlignment textAlignment = superGraph.getTextAlignment();
        if (superGraph.isShowTitle()) {
            if (titleView.getVisibility() != View.VISIBLE) {
                titleView.setVisibility(View.VISIBLE);
            }
            titleView.setFontSize(superGraph.getFontSize());
            titleView.setGravity(textAlignment.getGravity());
            titleView.setTextColor(superGraph.getColor());
            titleView.setText(superGraph.getLabel());
        } else {
            if (titleView.getVisibility() != View.GONE) {
                titleView.setVisibility(View.GONE);
            }
        }

        if (superGraph.isShowLegend()) {
            if (legendsLayout.getVisibility() != View.VISIBLE) {
                legendsLayout.setVisibility(View.VISIBLE);
            }
            legendsLayout.setLegendsAlignment(textAlignment);

        } else {
            if (legendsLayout.getVisibility() != View.GONE) {
                legendsLayout.setVisibility(View.GONE);
            }
        }

        // Live mode here depends on the selected period, unlike GraphController.liveMode, which
        // depends on the fullscreen flag.
        boolean liveMode = period == GraphPeriod.LIVE;
        legendsLayout.setDataStreams(dataStreams, project.isActive(), liveMode);

        valuesLayout.setDataStreams(dataStreams, project.isActive(), liveMode);
        valuesLayout.setLegendsAlignment(textAlignment);
        LegendClickListener legendClickListener = (LegendClickListener) valuesLayout.getOnLegendClickListener();
        // Gives the shared legend listener the model so legend clicks also update stream
        // visibility in the model.
        legendClickListener.setGraph(superGraph);

        periodPicker.setPeriods(period, superGraph.getSelectedPeriods());
        // The chart is rebuilt after the legends and values are filled, using the label count from
        // getLabelsCount and the fullscreen flag.
        chart.setGraph(superGraph, getLabelsCount(superGraph), fullscreen);

        //update message state

        if (project.isActive() && superGraph.isActive()) {
            // The message shows only when the project and graph are active, the chart has no data
            // and the period is not LIVE. It reads loading while a request is pending and not
            // enough data otherwise. For example, an empty chart with a non-LIVE period and
            // isOnLoading true shows the loading text. Every other case hides it with INVISIBLE,
            // which keeps its layout space.
            if (chart.isEmpty()) {
                if (period != GraphPeriod.LIVE) {
                    if (superGraph.isOnLoading()) {
                        messageView.setText(AppResources.StringResources.inform_loading);
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        messageView.setText(AppResources.StringResources.prompt_no_enough_data);
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (messageView.getVisibility() != View.INVISIBLE) {
                        messageView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (messageView.getVisibility() != View.INVISIBLE) {
                    messageView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (messageView.getVisibility() != View.INVISIBLE) {
                messageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void recycle(View view) {
        // Each view is null-checked because recycle may be called on a view where some of them are
        // absent.
        SuperGraphChart chart = (SuperGraphChart) view.findViewById(AppResources.IdResources.graph);
        if (chart != null) {
            // Refresh is disabled and its listener removed before the data is reset, so a pull on
            // a recycled chart cannot send a request for a stale graph.
            chart.setRefreshEnabled(false);
            ChartSelectionListener selectionListener = (ChartSelectionListener) chart.getOnChartValueSelectedListener();
            selectionListener.clearGraph();
            chart.setOnRefreshListener(null);
            chart.resetData();
        }

        SuperGraphPeriodPickerView pickerView = (SuperGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker);
        if (pickerView != null) {
            GraphController helper = (GraphController) pickerView.getOnGraphPeriodSelectedListener();
            // The controller stays attached to the picker, but with no graph its refresh and
            // period callbacks return at once. The host callback is kept for the next bind.
            helper.clearGraph();
        }

        LegendsLayout legendsLayout = (LegendsLayout) view.findViewById(AppResources.IdResources.legend);
        if (legendsLayout != null) {
            legendsLayout.clearLegends();
        }

        ValuesLayout valuesLayout = (ValuesLayout) view.findViewById(AppResources.IdResources.values);
        if (valuesLayout != null) {
            LegendClickListener legendClickListener = (LegendClickListener) valuesLayout.getOnLegendClickListener();
            // With no graph, legend clicks still toggle the layouts and chart series but no longer
            // change any model.
            legendClickListener.setGraph(null);
            valuesLayout.clearLegends();
        }

        OffsetImageButton fullscreenView = (OffsetImageButton) view.findViewById(AppResources.IdResources.action_fullscreen);
        if (fullscreenView != null) {
            View.OnClickListener clickListener = fullscreenView.getOnClickListener();
            if (clickListener instanceof GraphClickListener) {
                GraphClickListener graphClickListener = (GraphClickListener) clickListener;
                graphClickListener.setGraph(null);
            }
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        SuperGraphStyle style = appTheme.widget.superGraph;
        // Without a super graph style in the theme, the view keeps its current look and nothing
        // below is applied.
        if (style == null) {
            return;
        }

        // The horizontal padding equals the widget border stroke width, converted from dp to
        // pixels. Top and bottom padding are kept, and relative padding makes start and end follow
        // the layout direction.
        int paddingHorizontal = (int) ThemeHelper.dpToPx(appTheme.widget.getBorderStrokeWidth(), context);
        view.setPaddingRelative(paddingHorizontal, view.getPaddingTop(), paddingHorizontal, view.getPaddingBottom());

        LegendsLayout legendsLayout = (LegendsLayout) view.findViewById(AppResources.IdResources.legend);
        legendsLayout.setTheme(appTheme);

        ValuesLayout valuesLayout = (ValuesLayout) view.findViewById(AppResources.IdResources.values);
        valuesLayout.setTheme(appTheme);

        SuperGraphPeriodPickerView periodPickerView = (SuperGraphPeriodPickerView) view.findViewById(AppResources.IdResources.period_picker);
        periodPickerView.setTheme(appTheme);

        SuperGraphChart chart = (SuperGraphChart) view.findViewById(AppResources.IdResources.graph);
        chart.setAppTheme(appTheme);

        TextView messageTextView = (TextView) view.findViewById(AppResources.IdResources.graph_message);
        themeManager.applyTextStyle(messageTextView, appTheme, appTheme.getTextStyle(style.getMessageTextStyle()));

        TextView labelTextView = (TextView) view.findViewById(AppResources.IdResources.label);
        themeManager.applyTextStyle(labelTextView, appTheme, appTheme.getTextStyle(style.getTitleTextStyle()));

        // SRC_ATOP tints only the opaque pixels of each icon with the theme color, so the icon's
        // shape and transparency are kept.
        int buttonColor = appTheme.parseColor(style.getButtonIconColor());
        ((OffsetImageButton) view.findViewById(AppResources.IdResources.action_fullscreen))
                .setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        ((OffsetImageButton) view.findViewById(AppResources.IdResources.action_more))
                .setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Turns period selections and chart refreshes into GetSuperGraphDataAction requests sent
     * through the host callback. It also switches the chart to cached live data locally when the
     * LIVE period is chosen.
     */
    private static final class GraphController implements SuperGraphChart.OnRefreshListener, SuperGraphPeriodPickerView.OnGraphPeriodSelectedListener {

        private int projectId;
        private SuperGraph graph;
        private WidgetCallback actionListener;

        /**
         * Passed as the third argument of chart.setGraph when switching to LIVE; set from the
         * widget's fullscreen flag.
         */
        private boolean liveMode = false;

        private LegendsLayout legends;
        private ValuesLayout values;
        private SuperGraphChart chart;
        private TextView loadingMessage;


        GraphController(SuperGraphChart chart, TextView loadingMessage, LegendsLayout legends, ValuesLayout values) {
            this.legends = legends;
            this.values = values;
            this.chart = chart;
            this.loadingMessage = loadingMessage;
        }

        void setLiveMode(boolean liveMode) {
            this.liveMode = liveMode;
        }

        void bind(SuperGraph graph, int projectId) {
            this.graph = graph;
            this.projectId = projectId;
        }

        public void clearGraph() {
            this.graph = null;
        }

        public void setActionListener(WidgetCallback actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onRefresh(SuperGraphChart superGraphChart) {
            // A refresh does nothing until both a callback and a bound graph exist, and never for
            // LIVE, whose data is not requested. Otherwise it requests page 0 of the current
            // period.
            if (actionListener == null || graph == null) {
                return;
            }

            GraphPeriod period = graph.getPeriod();
            if (period == GraphPeriod.LIVE) {
                return;
            }
            if (actionListener != null) {
                GetSuperGraphDataAction action = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, graph.getPeriod(), 0);
                actionListener.sendAction(action);
            }
        }

        @Override
        public void onGraphPeriodSelected(SuperGraphPeriodPickerView periodPickerView, GraphPeriod period) {
            if (graph == null) {
                return;
            }

            // Selecting the current period again is ignored, so no duplicate request or
            // persistence happens.
            GraphPeriod lastPeriod = graph.getPeriod();
            if (lastPeriod == period) {
                return;
            }
            graph.setPeriod(period);
            // The new period is stored in AppCache under the project and graph id before any
            // request is made, and even for an inactive graph.
            AppCache.getInstance().setSuperGraphPeriod(projectId, graph.getId(), period);

            // The index counts streams in list order, so position i in getDataStreams matches item
            // i in the values and legends layouts and series i in the chart. Streams without live
            // support that are not yet marked live get marked live in both layouts, and their
            // chart series visibility is restored from the model.
            ArrayList<GraphDataStream> dataStreams = graph.getDataStreams();
            int index = 0;
            for (GraphDataStream dataStream : dataStreams) {
                if (!dataStream.isLiveSupported() && !values.isItemLive(index)) {
                    values.setItemLive(index, true);
                    legends.setItemLive(index, true);
                    chart.setSeriesVisible(index, dataStream.isVisible());
                }
                index++;
            }

            // data is requested only for an active graph
            if (!graph.isActive()) {
                return;
            }

            // For LIVE, each stream's value list is replaced in place with its cached live values;
            // streams without live support end up empty. The chart is then rebuilt locally without
            // a request.
            if (period == GraphPeriod.LIVE) {
                for (GraphDataStream dataStream : dataStreams) {
                    ArrayList<Value> values = dataStream.getValues();
                    values.clear();
                    if (dataStream.isLiveSupported()) {
                        values.addAll(dataStream.getLiveValues());
                    }
                }
                chart.setGraph(graph, SuperGraphUtils.calculatePointCount(graph), liveMode);
            } else {
                // For other periods, the loading message is shown and isOnLoading is set before
                // sending. That flag also makes ChartSelectionListener.onFlingNext ignore flings
                // until loading finishes.
                loadingMessage.setText(AppResources.StringResources.inform_loading);
                if (loadingMessage.getVisibility() != View.VISIBLE) {
                    loadingMessage.setVisibility(View.VISIBLE);
                }
                graph.setOnLoading(true);
                GetSuperGraphDataAction action = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, period);
                if (actionListener != null) {
                    actionListener.sendAction(action);
                }
            }
        }
    }

    /**
     * Keeps the two legend layouts, the chart series and the model's stream visibility in step
     * when a legend item is tapped.
     */
    private static final class LegendClickListener implements LegendLayout.LegendClickListener {

        private SuperGraph graph;

        private SuperGraphChart chart;
        private ValuesLayout values;
        private LegendsLayout legends;

        LegendClickListener(SuperGraphChart chart, ValuesLayout values, LegendsLayout legends) {
            this.chart = chart;
            this.values = values;
            this.legends = legends;
        }

        void setGraph(SuperGraph graph) {
            this.graph = graph;
        }

        @Override
        public void onLegendClick(LegendLayout legendLayout, int i, boolean value) {

            // Only the layout that was not clicked is updated, because the clicked one has already
            // changed its own state.
            if (legendLayout == values) {
                legends.setItemVisible(i, value);
            } else if (legendLayout == legends) {
                values.setItemVisible(i, value);
            }
            chart.setSeriesVisible(i, value);

            // When a graph is bound, the stream's visibility is saved in the model. The chart is
            // then rebuilt with its current y-axis label count and override flag, so those
            // settings survive the rebuild.
            if (graph != null) {
                ArrayList<GraphDataStream> dataStreams = graph.getDataStreams();
                GraphDataStream dataStream = dataStreams.get(i);
                dataStream.setVisible(value);
                chart.setGraph(graph, chart.getyAxisLabelsCount(), chart.isOverrideAxis());
            }
        }
    }

    /**
     * Reacts to chart gestures: it fills the values row from highlighted entries, requests the
     * next page on a fling, and cross-fades between the legends and title and the values row.
     */
    private static final class ChartSelectionListener implements SuperGraphChart.SelectionListener {

        /**
         * The chart's stream helper, which maps highlights and series back to stream indices and
         * formats and colors their values.
         */
        private ChartScale dataProvider;
        private ValuesLayout values;
        private LegendsLayout legends;

        private TextView labelView;
        private TextView messageView;

        private AnimatorSet animator;

        private SuperGraph graph;
        private int projectId;

        private WidgetCallback actionListener;

        ChartSelectionListener(ChartScale dataProvider,
                               ValuesLayout values, LegendsLayout legends,
                               TextView labelView, TextView messageView) {
            this.dataProvider = dataProvider;
            this.values = values;
            this.legends = legends;
            this.labelView = labelView;
            this.messageView = messageView;
        }

        void setActionListener(WidgetCallback actionListener) {
            this.actionListener = actionListener;
        }

        void bind(SuperGraph graph, int projectId) {
            this.graph = graph;
            this.projectId = projectId;
        }

        public void clearGraph() {
            graph = null;
        }

        @Override
        public void onFlingNext() {
            // Flings are ignored while a page is loading or once the last page has been reached.
            // This keeps a fast repeated fling from requesting the same page twice.
            if (graph == null || graph.isOnLoading() || graph.isLastPageReached()) {
                return;
            }
            // The page is advanced before the request is built, so the request carries the new
            // page. For example, page 2 becomes 3 and page 3 is requested.
            int nxtPage = graph.getPeriodPage() + 1;
            graph.setPeriodPage(nxtPage);
            graph.setOnLoading(true);
            messageView.setText(AppResources.StringResources.inform_loading);
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }

            if (actionListener != null) {
                GetSuperGraphDataAction action = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, graph.getPeriod(), graph.getPeriodPage());
                actionListener.sendAction(action);
            }
        }

        @Override
        public void onValueSelected(com.zenbefen.charting.data.Entry entry, com.zenbefen.charting.highlight.Highlight highlight) {
            // A negative index means the highlight maps to no stream, and the values row is left
            // unchanged.
            int index = dataProvider.findIndex(highlight);
            if (index >= 0) {
                float value = entry.getY();
                values.setValue(index, dataProvider.formatValue(index, value), dataProvider.getColor(index, value));
            }
        }

        @Override
        public void onSeriesMissing(int seriesIndex, int chartIndex) {
            int index = dataProvider.findSeriesIndex(seriesIndex, chartIndex);
            if (index >= 0) {
                // Shows a placeholder dash pair in the stream's default color when the highlighted
                // position has no point for that series.
                values.setValue(index, "--", dataProvider.getDefaultColor(index));
            }
        }

        @Override
        public void onNothingSelected() {
            // A running fade is cancelled first so two animators never drive the same alpha.
            // Because each animator is given only an end value, a new fade starts from the current
            // alpha.
            if (animator != null) {
                animator.cancel();
            }
            animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(values, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(legends, "alpha", 1.0f),
                    ObjectAnimator.ofFloat(labelView, "alpha", 1.0f)
            );
            // The duration comes from the platform's short animation time, so it follows the
            // device setting.
            animator.setDuration(values.getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.start();
        }

        @Override
        public void onHighlightStart() {
            if (animator != null) {
                animator.cancel();
            }
            // The reverse of onNothingSelected: the values row fades in while the legends and the
            // title fade out.
            animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(values, "alpha", 1.0f),
                    ObjectAnimator.ofFloat(legends, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(labelView, "alpha", 0.0f)
            );
            animator.setDuration(values.getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.start();
        }
    }

    /**
     * Forwards clicks on the fullscreen and more buttons to the host as widget actions for the
     * bound graph.
     */
    private static final class GraphClickListener implements View.OnClickListener {

        private WidgetCallback listener;
        private SuperGraph graph;

        public void setActionListener(WidgetCallback actionListener) {
            this.listener = actionListener;
        }

        public void setGraph(SuperGraph graph) {
            this.graph = graph;
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing until both a graph and a callback are set, including after recycle
            // has cleared the graph.
            if (graph == null || listener == null) {
                return;
            }
            // The ActionTag carries the clicked view's id, which lets the callback tell the
            // fullscreen button from the more button.
            listener.onWidgetAction(graph.getId(), new ActionTag(v.getId()));
        }
    }
}
