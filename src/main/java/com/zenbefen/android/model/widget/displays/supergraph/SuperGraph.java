/*
 * Models a graph that combines several data streams, each bound to its own target and split pin.
 * It answers the multi-target queries (targets, pins, board changes, resets) by scanning that
 * list. The serialized settings cover the streams, the current and offered periods, the color and
 * the layout flags. copy duplicates them deeply, so the copy shares no stream, period array or
 * Color with the source. setValue takes no pin values; clear and isEmpty work on the streams'
 * point lists. A theme change recolors the graph and queues a color property action.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.ColorWidgetHelper;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Enhanced graph: several data streams, each on its own target and pin, shown for a selectable
 * period. The paging and loading state below is runtime only and is kept by SuperGraphDataHandler.
 */
public class SuperGraph extends MultiTargetWidget implements ColorWidget {

    /**
     * Order matters for getTargets, which reports one entry per stream in this order.
     */
    private ArrayList<GraphDataStream> dataStreams = new ArrayList<>();

    /**
     * Period currently shown; LIVE by default.
     */
    private GraphPeriod period = GraphPeriod.LIVE;
    /**
     * Periods offered for selection; copy and isPeriodSelected both accept a null array.
     */
    private GraphPeriod[] selectedPeriods = new GraphPeriod[]{
            GraphPeriod.LIVE, GraphPeriod.ONE_HOUR, GraphPeriod.SIX_HOURS, GraphPeriod.DAY,
            GraphPeriod.WEEK, GraphPeriod.MONTH, GraphPeriod.THREE_MONTHS};

    private Color color = new Color();
    /**
     * Read and written through the ColorWidget methods below.
     */
    private boolean isDefaultColor = true;

    private FontSize fontSize = FontSize.MEDIUM;
    private TextAlignment textAlignment = TextAlignment.LEFT;
    private boolean showTitle = true;
    private boolean showLegend = true;
    private boolean allowFullScreen = true;
    private boolean overrideYAxis;
    private boolean yAxisValues = true;
    private boolean xAxisValues = true;

    /**
     * Paging state for history loading; transient, so it is neither serialized nor taken over by
     * copy, and a new instance starts with zeros and false.
     */
    private transient long liveStartTs;
    private transient long historyStartTs;
    private transient long historyEnd;
    private transient long periodStart;
    private transient long previousPageEnd;
    private transient int periodPage;
    private transient int missedPageCount;
    private transient boolean onLoading;
    private transient boolean lastPageReached;

    public SuperGraph() {
        super(WidgetType.ENHANCED_GRAPH);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof SuperGraph) {
            SuperGraph srcGraph = (SuperGraph) src;
            // A new list of new stream objects, so editing or clearing streams in the copy never
            // touches the source's streams.
            this.dataStreams = new ArrayList<>();
            for (GraphDataStream stream : srcGraph.dataStreams) {
                this.dataStreams.add(new GraphDataStream(stream));
            }
            this.period = srcGraph.period;
            // The array is cloned so the two widgets do not share it; a null array stays null.
            this.selectedPeriods = srcGraph.selectedPeriods == null ? null : srcGraph.selectedPeriods.clone();
            // Writes into this widget's own Color.
            this.color.set(srcGraph.color);
            this.isDefaultColor = srcGraph.isDefaultColor;
            this.fontSize = srcGraph.fontSize;
            this.textAlignment = srcGraph.textAlignment;
            this.showTitle = srcGraph.showTitle;
            this.showLegend = srcGraph.showLegend;
            this.allowFullScreen = srcGraph.allowFullScreen;
            this.overrideYAxis = srcGraph.overrideYAxis;
            this.yAxisValues = srcGraph.yAxisValues;
            this.xAxisValues = srcGraph.xAxisValues;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Any stream at all, bound or not, makes the graph differ from a new one.
        if (!dataStreams.isEmpty()) {
            return true;
        }
        return super.isChanged(project);
    }

    /**
     * Active when any stream is bound to a pin.
     */
    @Override
    public boolean isActive() {
        for (GraphDataStream stream : dataStreams) {
            if (SplitPin.isNotEmpty(stream.getSplitPin())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() {
        // Only the points are dropped; the streams and their bindings stay.
        for (GraphDataStream stream : dataStreams) {
            stream.getValues().clear();
            stream.getLiveValues().clear();
        }
    }

    /**
     * True when no stream holds any point.
     */
    public boolean isEmpty() {
        // An empty stream list also yields true.
        for (GraphDataStream stream : dataStreams) {
            if (!stream.getValues().isEmpty() || !stream.getLiveValues().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int[] getTargets() {
        // One entry per stream, duplicates included: streams on targets 3, 3 and 7 give [3, 3, 7];
        // the widget-level target is not in the array.
        int[] targets = new int[dataStreams.size()];
        int i = 0;
        for (GraphDataStream stream : dataStreams) {
            targets[i++] = stream.getTargetId();
        }
        return targets;
    }

    @Override
    public boolean hasTarget(int targetId) {
        // The widget-level target (-1 unless set) is checked before any stream.
        if (getTargetId() == targetId) {
            return true;
        }
        for (GraphDataStream stream : dataStreams) {
            if (stream.getTargetId() == targetId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Pin[] getPins(int targetId) {
        List<Pin> pins = new LinkedList<>();
        for (GraphDataStream stream : dataStreams) {
            SplitPin splitPin = stream.getSplitPin();
            // Unbound streams are skipped, so the array can be shorter than the stream list: three
            // streams on target 3 with one unbound give two pins.
            if (stream.getTargetId() == targetId && SplitPin.isNotEmpty(splitPin)) {
                // Only index and type are carried into the new Pin.
                pins.add(new Pin(splitPin.getPinIndex(), splitPin.getPinType()));
            }
        }
        return pins.toArray(new Pin[pins.size()]);
    }

    /**
     * Non-virtual pins of the streams on that target are dropped, since the new board may lack
     * them; the widget is then sent again.
     */
    @Override
    public boolean onTargetModelChanged(int targetId, HardwareModel oldModel, HardwareModel newModel, int projectId, List<ServerAction> actions) {
        // Example: on target 3, a DIGITAL stream and a VIRTUAL stream; only the digital pin is
        // reset and the result is true. Streams on other targets are left untouched.
        boolean changed = false;
        for (GraphDataStream stream : dataStreams) {
            SplitPin splitPin = stream.getSplitPin();
            if (stream.getTargetId() == targetId && SplitPin.isNotEmpty(splitPin)
                    && splitPin.getPinType() != PinType.VIRTUAL) {
                splitPin.reset();
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void reset(int targetId, HardwareModel hardwareModel) {
        // Unlike onTargetModelChanged, this resets every stream on the target, virtual pins
        // included.
        for (GraphDataStream stream : dataStreams) {
            if (stream.getTargetId() == targetId) {
                stream.getSplitPin().reset();
            }
        }
    }

    @Override
    public void initTargetModel(int targetId, HardwareModel hardwareModel) {
    }

    @Override
    public boolean isSame(int targetId, PinType type, int pin, boolean isAppSyncSupported) {
        for (GraphDataStream stream : dataStreams) {
            SplitPin splitPin = stream.getSplitPin();
            // Exact type and index match only; isAppSyncSupported plays no part here.
            if (stream.getTargetId() == targetId && splitPin.getPinType() == type && splitPin.getPinIndex() == pin) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values reach the streams through SuperGraphDataHandler, not here.
     */
    @Override
    public void setValue(int targetId, PinType type, int pin, String value, boolean isAppSyncSupported) {
    }

    @Override
    public void initTheme(AppTheme newTheme) {
        // Takes the theme's default color for this widget type.
        setColor(newTheme.getDefaultColor(getType()));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean isByTag, List<ServerAction> serverActions, int msgId) {
        // The action carries msgId, this widget's id and the new color, and it is queued only when
        // changeColor reports a change.
        if (ColorWidgetHelper.changeColor(this, oldTheme, newTheme, isByTag)) {
            serverActions.add(SetWidgetPropertyAction.newColorChangeAction(msgId, getId(), getColor()));
            return true;
        }
        return false;
    }

    public boolean isPeriodSelected(GraphPeriod graphPeriod) {
        // False for a null array as well as for a period that is not in it.
        return selectedPeriods != null && Arrays.asList(selectedPeriods).contains(graphPeriod);
    }

    public ArrayList<GraphDataStream> getDataStreams() {
        return dataStreams;
    }

    public GraphPeriod getPeriod() {
        return period;
    }

    public void setPeriod(GraphPeriod period) {
        this.period = period;
    }

    public GraphPeriod[] getSelectedPeriods() {
        return selectedPeriods;
    }

    @Override
    public int getColor() {
        // Returned as a packed int from the Color holder.
        return color.getInt();
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        this.isDefaultColor = defaultColor;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public boolean isAllowFullScreen() {
        return allowFullScreen;
    }

    public boolean isOverrideYAxis() {
        return overrideYAxis;
    }

    public boolean isYAxisValues() {
        return yAxisValues;
    }

    public boolean isXAxisValues() {
        return xAxisValues;
    }

    public long getLiveStartTs() {
        return liveStartTs;
    }

    public void setLiveStartTs(long liveStartTs) {
        this.liveStartTs = liveStartTs;
    }

    public long getHistoryStartTs() {
        return historyStartTs;
    }

    public void setHistoryStartTs(long historyStartTs) {
        this.historyStartTs = historyStartTs;
    }

    public long getHistoryEnd() {
        return historyEnd;
    }

    public void setHistoryEnd(long historyEnd) {
        this.historyEnd = historyEnd;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public long getPreviousPageEnd() {
        return previousPageEnd;
    }

    public void setPreviousPageEnd(long previousPageEnd) {
        this.previousPageEnd = previousPageEnd;
    }

    public int getPeriodPage() {
        return periodPage;
    }

    public void setPeriodPage(int periodPage) {
        this.periodPage = periodPage;
    }

    public int getMissedPageCount() {
        return missedPageCount;
    }

    public void setMissedPageCount(int missedPageCount) {
        this.missedPageCount = missedPageCount;
    }

    public boolean isOnLoading() {
        return onLoading;
    }

    public void setOnLoading(boolean onLoading) {
        this.onLoading = onLoading;
    }

    public boolean isLastPageReached() {
        return lastPageReached;
    }

    public void setLastPageReached(boolean lastPageReached) {
        this.lastPageReached = lastPageReached;
    }
}
