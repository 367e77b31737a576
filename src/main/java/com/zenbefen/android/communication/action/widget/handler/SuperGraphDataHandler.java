/*
 * Keeps a super-graph widget's per-stream point lists in step with widget loads, live hardware
 * messages and server history replies. onWidgetLoaded resets the widget and sends data requests
 * through CommunicationService. canHandleCommand appends single live points. onServerResponse
 * decodes replies with applyLiveData or applyPagedData. Both decoders read a leading int, then one
 * count-prefixed run of (double y, long ts) records per stream, matched to streams by order. x
 * values are fractional granularity units measured from a start timestamp kept on the SuperGraph:
 * liveStartTs for live data and historyStartTs for history. updateHistoryBounds derives the paging
 * and window fields from the merged points.
 */
package com.zenbefen.android.communication.action.widget.handler;

import android.content.Context;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.util.NumberParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class SuperGraphDataHandler extends WidgetHelper {

    @Override
    public void onWidgetLoaded(Context context, Project project, Widget widget) {
        // An inactive widget gets no reset and no request.
        if (!widget.isActive()) {
            return;
        }

        SuperGraph superGraph = (SuperGraph) widget;
        // Only history values are cleared here; live lists are cleared by onWidgetChanged or when
        // a live reply arrives.
        for (GraphDataStream graphDataStream : superGraph.getDataStreams()) {
            graphDataStream.getValues().clear();
        }
        // Live x values are later measured from this moment, until applyLiveData moves it to the
        // earliest decoded point.
        superGraph.setLiveStartTs(System.currentTimeMillis());
        superGraph.setOnLoading(true);
        superGraph.setPeriodPage(0);

        GraphPeriod graphPeriod = superGraph.getPeriod();
        int profileId = project.getId();
        // A LIVE period sends nothing from this branch. The second branch depends on
        // isPeriodSelected(LIVE), so a history period can send two requests.
        if (graphPeriod != GraphPeriod.LIVE) {
            //request page
            CommunicationService.startSendAction(context,
                    GetSuperGraphDataAction.createGetSuperGraphDataAction(profileId, superGraph, graphPeriod));
        }
        if (superGraph.isPeriodSelected(GraphPeriod.LIVE)) {
            //request live anyway
            CommunicationService.startSendAction(context,
                    GetSuperGraphDataAction.createGetSuperGraphDataAction(profileId, superGraph, GraphPeriod.LIVE));
        }
    }

    @Override
    public void onWidgetChanged(Context context, Project project, Widget widget, boolean forced) {
        // Stops the loading state and drops live points; history values stay.
        final SuperGraph superGraph = (SuperGraph) widget;
        superGraph.setOnLoading(false);
        for (GraphDataStream graphDataStream : superGraph.getDataStreams()) {
            graphDataStream.getLiveValues().clear();
        }
    }

    @Override
    public boolean canHandleCommand(Project project,
                                    Widget widget,
                                    int fromDeviceId,
                                    PinType pinType, int pinIndex,
                                    String body) {
        // Returns false, and stores nothing, for an inactive widget, an empty message body or any
        // period other than LIVE.
        if (!widget.isActive()) {
            return false;
        }

        String[] hardwareBody = HardwareMessage.split(body);
        if (hardwareBody.length == 0) {
            return false;
        }

        SuperGraph superGraph = (SuperGraph) widget;
        //listen just real time period
        if (superGraph.getPeriod() != GraphPeriod.LIVE) {
            return false;
        }
        // The first token is the value. An optional second token is the timestamp, and it falls
        // back to the current time when absent or passed as the parse default.
        float value = NumberParser.parseFloat(hardwareBody[0]);
        long ts;
        if (hardwareBody.length == 1) {
            ts = System.currentTimeMillis();
        } else {
            ts = NumberParser.parseLong(hardwareBody[1], System.currentTimeMillis());
        }

        // Non-LIVE periods returned above, so this holds here. Each new point also goes into
        // getValues, and the method returns true even when no stream matched.
        boolean isLivePeriod = superGraph.getPeriod() == GraphPeriod.LIVE;
        for (GraphDataStream graphDataStream : superGraph.getDataStreams()) {
            if (!graphDataStream.isLiveSupported()) {
                continue;
            }

            // A stream aimed at another device is skipped unless its target id is 200000 or more
            // and names a DeviceSelector widget whose device ids include fromDeviceId.
            if (graphDataStream.getTargetId() != fromDeviceId) {
                //support Device selector as well
                if (graphDataStream.getTargetId() >= 200000) {
                    final Widget widgetById = project.getWidget(graphDataStream.getTargetId());
                    final boolean skip = !(widgetById instanceof DeviceSelector)
                            || !((DeviceSelector) widgetById).getDeviceIds().contains(fromDeviceId);
                    if (skip) {
                        continue;
                    }
                } else {
                    continue;
                }
            }

            SplitPin splitPin = graphDataStream.getSplitPin();
            // The stream's split pin must match both the pin type and the index of the message.
            if (splitPin.getPinIndex() != pinIndex || splitPin.getPinType() != pinType) {
                continue;
            }

            ArrayList<Value> liveValues = graphDataStream.getLiveValues();
            // x is in live granularity units since liveStartTs, kept fractional; with a scale of
            // 1000, a point 2500 ms after the start gets x = 2.5.
            float x = (ts - superGraph.getLiveStartTs()) * 1f / GraphPeriod.LIVE.granularity.scale;

            // MINMAX clamps the value into the axis range; with min 0 and max 100, a value of 130
            // is stored as 100.
            if (graphDataStream.getYAxisScale() == YAxisScale.MINMAX) {
                if (value < graphDataStream.getYAxisMin()) {
                    value = graphDataStream.getYAxisMin();
                } else if (value > graphDataStream.getYAxisMax()) {
                    value = graphDataStream.getYAxisMax();
                }
            }

            Value item = new Value(x, value, ts);
            // A point equal, per Value.equals, to one already in the live list is not added again.
            if (liveValues.contains(item)) {
                continue;
            }

            liveValues.add(item);

            // Extremes are recomputed over the whole live list on every added point, so each
            // message costs time linear in the list length.
            graphDataStream.setMinYLive(findExtremeY(liveValues, true));
            graphDataStream.setMaxYLive(findExtremeY(liveValues, false));
            if (isLivePeriod) {
                graphDataStream.getValues().add(item);
            }
        }

        return isLivePeriod;
    }

    @Override
    public void onServerResponse(Context context, Project project, ServerResponse response) {
        if (response instanceof GetSuperGraphDataResponse) {
            final GetSuperGraphDataResponse messageResponse = (GetSuperGraphDataResponse) response;
            final GetSuperGraphDataAction graphAction = messageResponse.getGetSuperGraphDataAction();
            // Replies with no originating action, or for a different project, are ignored.
            if (graphAction == null) {
                return;
            }
            if (graphAction.getProjectId() != project.getId()) {
                return;
            }

            // Only the first widget with the requested id is handled; the return at the end of
            // this loop body ends the method.
            for (Widget widget : project.getAllWidgets()) {
                if (widget.getId() != graphAction.getWidgetId()) {
                    continue;
                }

                final SuperGraph superGraph = (SuperGraph) widget;
                // This is the widget's current period, not the reply's. It is compared with the
                // period the request was sent for.
                final GraphPeriod responseGraphPeriod = superGraph.getPeriod();
                final GraphPeriod requestGraphPeriod = graphAction.getGraphPeriod();
                final int requestPageIndex = graphAction.getPage();
                final boolean dataEmpty = messageResponse.isNoData();

                // When the widget now shows LIVE, live lists are replaced from the reply whatever
                // period was requested. When the periods differ in any other way, nothing changes.
                if (responseGraphPeriod == GraphPeriod.LIVE) { //we receive data for live period
                    ArrayList<GraphDataStream> graphDataStreams = superGraph.getDataStreams();
                    for (GraphDataStream graphDataStream : graphDataStreams) {
                        graphDataStream.getLiveValues().clear();
                    }
                    // Empty or null data leaves every live list empty and does not touch
                    // onLoading.
                    if (dataEmpty) {
                        return;
                    }

                    byte[] data = messageResponse.getData();
                    if (data == null) {
                        return;
                    }
                    applyLiveData(superGraph, graphDataStreams, data);
                } else if (responseGraphPeriod == requestGraphPeriod) {
                    //we receive data for history period
                    final ArrayList<GraphDataStream> graphDataStreams = superGraph.getDataStreams();
                    // For a history period this reads the page currently shown, not the page in
                    // the request.
                    int currentPage = superGraph.getPeriodPage();

                    // An empty reply past page 0 steps the page back by one, clears loading and
                    // marks the last page reached. Bounds are still computed with the page number
                    // from before the step back.
                    if (currentPage > 0 && dataEmpty) {
                        //that means that no more history for page range available
                        superGraph.setPeriodPage(currentPage - 1);
                        superGraph.setOnLoading(false);
                        superGraph.setLastPageReached(true);

                        long granularityScale = responseGraphPeriod.granularity.scale;
                        long now = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).getMillis();
                        // The window for page p reaches count * scale * (p + 1) ms back from now;
                        // with a count of 24, a scale of 3600000 and page 1, it starts 172800000
                        // ms before now.
                        long currentPeriodStart = now - responseGraphPeriod.count * granularityScale * (currentPage + 1);

                        updateHistoryBounds(superGraph, currentPage, currentPeriodStart, granularityScale, now);

                        return;
                    }

                    // Page 0 replaces the lists, while later pages are put in front of what is
                    // already loaded.
                    if (requestPageIndex == 0) {
                        for (GraphDataStream graphDataStream : graphDataStreams) {
                            graphDataStream.getValues().clear();
                        }
                    }
                    if (!dataEmpty) {
                        byte[] data = messageResponse.getData();
                        if (data != null) {
                            applyPagedData(superGraph, graphDataStreams, responseGraphPeriod, currentPage, data);
                        }
                    }
                    // Loading ends even when the data was empty or null.
                    superGraph.setOnLoading(false);
                }
                return;
            }

        }
    }

    /**
     * Applies history page data to supergraph
     */
    private void applyPagedData(SuperGraph superGraph, ArrayList<GraphDataStream> graphDataStreams,
                                GraphPeriod graphPeriod, int page, byte[] data) {
        if (graphPeriod == GraphPeriod.LIVE) {
            applyLiveData(superGraph, graphDataStreams, data);
        } else {
            long granularityScale = graphPeriod.granularity.scale;
            long now = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).getMillis();
            // Same window start as in onServerResponse, taken for the page passed in.
            long currentPeriodStart = now - graphPeriod.count * granularityScale * (page + 1);

            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            if (byteBuffer.remaining() >= 4) {
                // The leading int is read and discarded before the per-stream runs.
                byteBuffer.getInt(); //skip the leading int
            }
            int index = 0;
            while (byteBuffer.remaining() >= 4 && index < graphDataStreams.size()) {
                ArrayList<Value> prevValues = graphDataStreams.get(index).getValues();
                // Points already loaded are re-based to the new window start, so they share an
                // origin with the incoming points.
                for (Value prevValue : prevValues) {
                    prevValue.x = (prevValue.ts - currentPeriodStart) * 1f / granularityScale;
                }

                int count = byteBuffer.getInt();
                // Each record takes 16 bytes (a double and a long), so 40 remaining bytes allow at
                // most 2 records. A negative or larger count stops parsing, and later streams are
                // left as they are.
                if (count < 0 || count > byteBuffer.remaining() / 16) {
                    break;
                }
                // A zero count moves on to the next stream without touching its list.
                if (count == 0) {
                    index++;
                    continue;
                }

                ArrayList<Value> values = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // y is narrowed from double to float.
                    float y = (float) byteBuffer.getDouble();
                    long rawTs = byteBuffer.getLong();
                    long ts = (rawTs - currentPeriodStart);
                    float x = ts * 1f / granularityScale;
                    values.add(new Value(x, y, rawTs));
                }
                if (index < graphDataStreams.size()) {
                    // Older page points go in front; normalizeValues then recomputes x and drops
                    // any point whose x does not rise above the one before it.
                    prevValues.addAll(0, values);
                    normalizeValues(prevValues, currentPeriodStart, granularityScale);
                }

                index++;
            }
            // Runs even when parsing stopped early, so the bounds reflect whatever was merged.
            updateHistoryBounds(superGraph, page, currentPeriodStart, granularityScale, now);
        }
    }

    private static void updateHistoryBounds(SuperGraph superGraph, int page, long currentPeriodStart, long granularityScale, long now) {
        ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();
        // The start and end sentinels are replaced by the first and last point of each non-empty
        // stream, so the lists are taken to be in timestamp order.
        long historyStartTs = Long.MAX_VALUE;
        long historyLastTs = Long.MIN_VALUE;
        for (GraphDataStream dataStream : dataStreams) {
            ArrayList<Value> values = dataStream.getValues();
            // A stream with no points gets 0 as both its min and max.
            if (values.isEmpty()) {
                dataStream.setMinY(0);
                dataStream.setMaxY(0);
                continue;
            }
            historyStartTs = Math.min(values.get(0).ts, historyStartTs);
            historyLastTs = Math.max(values.get(values.size() - 1).ts, historyLastTs);

            dataStream.setMinY(findExtremeY(values, true));
            dataStream.setMaxY(findExtremeY(values, false));
        }
        // When every stream is empty, no bounds are changed.
        if (historyStartTs == Long.MAX_VALUE) {
            return;
        }

        GraphPeriod graphPeriod = superGraph.getPeriod();
        // The earliest point lies before the window start. All points are re-based to that
        // earliest timestamp, and the history span is measured from it.
        if (historyStartTs < currentPeriodStart) { //redundant points
            for (GraphDataStream dataStream : dataStreams) {
                ArrayList<Value> values = dataStream.getValues();
                for (Value value : values) {
                    value.x = (value.ts - historyStartTs) * 1f / granularityScale;
                }
                normalizeValues(values, historyStartTs, granularityScale);
            }

            superGraph.setHistoryStartTs(historyStartTs);
            // historyEnd is the span from the earliest point to now, in granularity units.
            long historyEnd = (now - historyStartTs) / graphPeriod.granularity.scale;
            superGraph.setHistoryEnd(historyEnd);

            // This branch runs when the newest point is also before the window start, or when
            // earlier pages were already counted as missed.
            if (historyLastTs < currentPeriodStart || superGraph.getMissedPageCount() > 0) {
                if (page <= 0) {
                    // Whole empty windows between the newest point and now, plus one. A gap of 2.5
                    // windows gives 2 + 1 = 3, and previousPageEnd lands 3 windows before
                    // historyEnd.
                    int missedPageCount = (int) ((now - historyLastTs) / (graphPeriod.count * graphPeriod.granularity.scale) + 1);
                    superGraph.setPeriodStart(historyEnd - graphPeriod.count);
                    long previousPageEnd = historyEnd - graphPeriod.count * missedPageCount;

                    superGraph.setPreviousPageEnd(previousPageEnd);
                    superGraph.setMissedPageCount(missedPageCount);
                } else {
                    // A later page adds one more missed window and moves the shown window back by
                    // another count.
                    int missedPageCount = superGraph.getMissedPageCount() + 1;
                    superGraph.setMissedPageCount(missedPageCount);
                    long displayStart = historyEnd - missedPageCount * graphPeriod.count;

                    superGraph.setPeriodStart(displayStart);
                    long previousPageEnd = displayStart;
                    superGraph.setPreviousPageEnd(previousPageEnd);
                }
            } else {
                // Offset of the window start from the earliest point, in units and truncated to
                // int; a start 5.7 units after the earliest point gives 5.
                long displayStart = (int) ((currentPeriodStart - historyStartTs) * 1f / granularityScale);
                superGraph.setPeriodStart(displayStart);
                long previousPageEnd = displayStart;
                superGraph.setPreviousPageEnd(previousPageEnd);
                superGraph.setMissedPageCount(0);
            }
        } else if (historyStartTs > currentPeriodStart) { //missed some points
            if (page > 0) {
                for (GraphDataStream dataStream : dataStreams) {
                    ArrayList<Value> values = dataStream.getValues();
                    for (Value value : values) {
                        value.x = (value.ts - historyStartTs) * 1f / granularityScale;
                    }
                    normalizeValues(values, historyStartTs, granularityScale);
                }

                superGraph.setHistoryStartTs(historyStartTs);
            } else {
                superGraph.setHistoryStartTs(currentPeriodStart);
            }
            superGraph.setPeriodStart(0);
            superGraph.setPreviousPageEnd(0);
            // Measured from whichever history start was chosen above.
            long historyEnd = (now - superGraph.getHistoryStartTs()) / graphPeriod.granularity.scale;
            superGraph.setHistoryEnd(historyEnd);
            superGraph.setMissedPageCount(0);
        } else {
            // The earliest point sits exactly on the window start, so the span is (page + 1) *
            // count units; page 1 with count 24 gives 48.
            superGraph.setPeriodStart(0);
            superGraph.setPreviousPageEnd(0);
            superGraph.setHistoryStartTs(currentPeriodStart);
            superGraph.setHistoryEnd((page + 1) * graphPeriod.count);
            superGraph.setMissedPageCount(0);
        }

    }

    private static void normalizeValues(ArrayList<Value> values, long historyStartTs, long granularityScale) {
        // The low starting value lets the first point through unless its x is -10000 or below.
        float prevX = -10000;
        for (Iterator<Value> iterator = values.iterator(); iterator.hasNext(); ) {
            Value value = iterator.next();
            value.x = (value.ts - historyStartTs) * 1f / granularityScale;
            // A point is kept only when its x is strictly greater than the last kept x. The
            // sequence 1, 2, 2, 1.5, 3 keeps 1, 2 and 3.
            if (Float.compare(prevX, value.x) != -1) {
                iterator.remove();
            } else {
                prevX = value.x;
            }
        }
    }

    private static float findExtremeY(ArrayList<Value> values, boolean min) {
        // An empty list returns this starting value, Float.MAX_VALUE for min or -Float.MAX_VALUE
        // for max. The callers here check for an empty list first or have just added a point.
        float result = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (Value value : values) {
            if (min) {
                result = Math.min(result, value.y);
            } else {
                result = Math.max(result, value.y);
            }
        }
        return result;
    }

    /**
     * Applies live data to supergraph
     */
    private void applyLiveData(SuperGraph superGraph, ArrayList<GraphDataStream> graphDataStreams, byte[] data) {
        GraphPeriod graphPeriod = GraphPeriod.LIVE;
        long granularityScale = graphPeriod.granularity.scale;
        // The origin starts at liveStartTs and is moved to the decoded timestamps below.
        long startTs = superGraph.getLiveStartTs();

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        if (byteBuffer.remaining() >= 4) {
            byteBuffer.getInt(); //skip the leading int
        }
        int index = 0;
        while (byteBuffer.remaining() >= 4 && index < graphDataStreams.size()) {
            GraphDataStream graphDataStream = graphDataStreams.get(index);
            int count = byteBuffer.getInt();
            if (count < 0 || count > byteBuffer.remaining() / 16) {
                break;
            }
            if (count == 0) {
                index++;
                continue;
            }

            ArrayList<Value> values = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                float y = (float) byteBuffer.getDouble();
                long ts = byteBuffer.getLong();
                // This x uses the origin as it stands at this point, and is recomputed for every
                // point after decoding.
                float x = (ts - startTs) * 1f / granularityScale;

                // While startTs still equals liveStartTs, the point's timestamp replaces it; after
                // that the smaller one is kept. Timestamps 500, 300 and 400 leave 300.
                if (startTs == superGraph.getLiveStartTs()) {
                    startTs = ts;
                } else {
                    startTs = Math.min(ts, startTs);
                }

                values.add(new Value(x, y, ts));
            }
            // Records of a stream without live support are still read, so the following streams
            // stay aligned; they are just not stored.
            if (graphDataStream.isLiveSupported() && index < graphDataStreams.size() && !values.isEmpty()) {
                graphDataStream.getLiveValues().addAll(0, values);
            }

            index++;
        }

        // Every stream is re-based to the final origin, de-duplicated and given new live extremes.
        // Its history list is then refilled with the same Value objects, so both lists share them.
        for (GraphDataStream graphDataStream : graphDataStreams) {
            ArrayList<Value> values = graphDataStream.getLiveValues();

            for (Value value : values) {
                value.x = (value.ts - startTs) * 1f / granularityScale;
            }
            normalizeValues(values, startTs, granularityScale);

            if (values.isEmpty()) {
                graphDataStream.setMinYLive(0);
                graphDataStream.setMaxYLive(0);
            } else {
                graphDataStream.setMinYLive(findExtremeY(values, true));
                graphDataStream.setMaxYLive(findExtremeY(values, false));
            }

            graphDataStream.getValues().clear();
            graphDataStream.getValues().addAll(values);
        }
        // canHandleCommand measures later live points from this origin; with nothing decoded it
        // stays unchanged.
        superGraph.setLiveStartTs(startTs);
    }
}
