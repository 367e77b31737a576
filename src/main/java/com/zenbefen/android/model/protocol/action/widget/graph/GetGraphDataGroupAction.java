/*
 * Gathers several per-pin history data requests for one graph widget into a single device-level
 * action whose body is a NUL-separated string. Callers construct the group, call add once per pin,
 * then must call build, since neither the constructors nor add set the body. Each add records the
 * pin in the pins list and creates a nested GetGraphDataAction carrying the pin type code, the pin
 * and the group's period. build joins the header with each nested action's own build output, and
 * the static helper runs this whole sequence for a history graph widget.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.displays.HistoryGraph;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class GetGraphDataGroupAction extends DeviceServerAction {

    public static final Parcelable.Creator<GetGraphDataGroupAction> CREATOR = new Parcelable.Creator<GetGraphDataGroupAction>() {
        @Override
        public GetGraphDataGroupAction createFromParcel(Parcel in) {
            return new GetGraphDataGroupAction(in);
        }

        @Override
        public GetGraphDataGroupAction[] newArray(int size) {
            return new GetGraphDataGroupAction[size];
        }
    };

    /**
     * Kept in add order; build emits segments in this same order, and parcelling keeps it.
     */
    private final List<GetGraphDataAction> getGraphDataActions;
    private final WidgetType widgetType;
    private final GraphPeriod graphPeriod;
    /**
     * add appends to this list alongside getGraphDataActions, so the two lists stay in step while
     * the group is being filled.
     */
    private final LinkedList<Pin> pins = new LinkedList<>();
    private final int widgetId;

    private GetGraphDataGroupAction(Parcel parcel) {
        super(parcel);
        // Enum fields are stored as their ordinal, with -1 for null. Reading indexes values(), so
        // the enum constant order must be the same when writing and reading.
        getGraphDataActions = parcel.createTypedArrayList(GetGraphDataAction.CREATOR);
        int index = parcel.readInt();
        widgetType = index == -1 ? null : WidgetType.values()[index];

        index = parcel.readInt();
        graphPeriod = index == -1 ? null : GraphPeriod.values()[index];

        widgetId = parcel.readInt();
    }

    public GetGraphDataGroupAction(WidgetType widgetType, int nextMsgId, int widgetParentId, int widgetId) {
        // Delegates with a null period, which makes every nested request fall back to the one-hour
        // default in GetGraphDataAction.build.
        this(widgetType, nextMsgId, widgetParentId, widgetId, null);
    }

    public GetGraphDataGroupAction(WidgetType widgetType, int nextMsgId, int widgetParentId, int widgetId, GraphPeriod graphPeriod) {
        // widgetParentId becomes the superclass device id, which build later reads through
        // getDeviceId.
        super((byte) 10, nextMsgId, widgetParentId);
        this.widgetType = widgetType;
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.getGraphDataActions = new ArrayList<>();
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public GraphPeriod getGraphPeriod() {
        return graphPeriod;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public LinkedList<Pin> getPins() {
        return pins;
    }

    /**
     * A null pinType throws here because its code is read. Both branches pass the group's widgetId
     * as controlId; only the period differs.
     */
    public void add(PinType pinType, int pin) {
        pins.add(new Pin(pin, pinType));
        if (graphPeriod == null) {
            getGraphDataActions.add(new GetGraphDataAction(pinType.code, pin, widgetId));
        } else {
            getGraphDataActions.add(new GetGraphDataAction(pinType.code, pin, graphPeriod, widgetId));
        }
    }

    /**
     * Example: project id 5, device id 2 and one pin added with type char 'v', pin 3 and no period
     * give 5-2, NUL, v, NUL, 3, NUL, 1, NUL, h. Each call rebuilds the body from scratch, so pins
     * added after an earlier build are included the next time.
     */
    public GetGraphDataGroupAction build() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getProjectId());
        // A device id of zero or below leaves the header as just the project id.
        if (getDeviceId() > 0) {
            stringBuilder.append('-');
            stringBuilder.append(getDeviceId());
        }

        for (GetGraphDataAction action : getGraphDataActions) {
            // Each segment is preceded by a NUL, so the header and segments never run together.
            stringBuilder.append((char) 0);
            stringBuilder.append(action.build());
        }

        setBody(stringBuilder.toString());
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(getGraphDataActions);
        dest.writeInt(widgetType == null ? -1 : widgetType.ordinal());
        dest.writeInt(graphPeriod == null ? -1 : graphPeriod.ordinal());
        dest.writeInt(widgetId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always uses the LOGGER widget type and the graph's own period and target id. Pin slots that
     * are null or have no pin type are skipped, so a graph with none left yields a body holding
     * only the header.
     */
    public static ServerAction getGraphDataAction(int nextMsgId, HistoryGraph historyGraph) {
        GetGraphDataGroupAction groupAction =
                new GetGraphDataGroupAction(WidgetType.LOGGER,
                        nextMsgId, historyGraph.getTargetId(),
                        historyGraph.getId(), historyGraph.getPeriod());
        for (int i = 0; i < historyGraph.getPinsCount(); i++) {
            SplitPin splitPin = historyGraph.getPin(i);
            if (splitPin != null && splitPin.getPinType() != null) {
                groupAction.add(splitPin.getPinType(), splitPin.getPinIndex());
            }
        }
        return groupAction.build();
    }

    /**
     * One per-pin request inside the group. Only its build string is used, joined into the group
     * body.
     */
    private static final class GetGraphDataAction extends ServerAction {

        public static final Parcelable.Creator<GetGraphDataAction> CREATOR = new Parcelable.Creator<GetGraphDataAction>() {
            @Override
            public GetGraphDataAction createFromParcel(Parcel in) {
                return new GetGraphDataAction(in);
            }

            @Override
            public GetGraphDataAction[] newArray(int size) {
                return new GetGraphDataAction[size];
            }
        };

        public int pin;
        private char pinTypeChar;
        private GraphPeriod period;
        private int controlId;

        GetGraphDataAction(char pinTypeChar, int pin, GraphPeriod period, int controlId) {
            super((byte) 10);
            this.pinTypeChar = pinTypeChar;
            this.pin = pin;
            this.period = period;
            this.controlId = controlId;
        }

        GetGraphDataAction(char pinTypeChar, int pin, int controlId) {
            super((byte) 10);
            this.pinTypeChar = pinTypeChar;
            this.pin = pin;
            this.controlId = controlId;
        }

        private GetGraphDataAction(Parcel parcel) {
            super(parcel);
            // Order must mirror writeToParcel: pin type, pin, period ordinal or -1, then
            // controlId.
            this.pinTypeChar = (char) parcel.readInt();
            this.pin = parcel.readInt();
            int index = parcel.readInt();
            this.period = index == -1 ? null : GraphPeriod.values()[index];
            this.controlId = parcel.readInt();
        }

        public String build() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(pinTypeChar);
            stringBuilder.append((char) 0);
            stringBuilder.append(pin);
            stringBuilder.append((char) 0);
            //append period
            //in case widget doesn't have selected period - fallback to 1 hour (default)
            if (period == null) {
                // With no period the segment ends in 1, NUL, h; otherwise it ends in the period
                // count, NUL and the granularity type.
                stringBuilder.append(1);
                stringBuilder.append((char) 0);
                stringBuilder.append('h');
            } else {
                stringBuilder.append(period.count);
                stringBuilder.append((char) 0);
                //noinspection ResourceType
                stringBuilder.append(period.granularity.type);
            }
            return stringBuilder.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.pinTypeChar);
            dest.writeInt(this.pin);
            dest.writeInt(period == null ? -1 : period.ordinal());
            dest.writeInt(controlId);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
