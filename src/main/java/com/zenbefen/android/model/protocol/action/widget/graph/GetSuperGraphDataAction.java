/*
 * Builds a project-level action that asks for one page of super graph data for a given period,
 * addressed either to the project or to one device. The two constructors differ only in the
 * message header: the device-less one uses the plain message id and records deviceId as -1, while
 * the other builds a target pair. The static factories choose between them from the graph's target
 * id, with -1 meaning no device. graphPeriod must be non-null, because its tag is read while
 * building the body.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

public final class GetSuperGraphDataAction extends ProjectServerAction {

    public static final Parcelable.Creator<GetSuperGraphDataAction> CREATOR = new Parcelable.Creator<GetSuperGraphDataAction>() {
        @Override
        public GetSuperGraphDataAction createFromParcel(Parcel in) {
            return new GetSuperGraphDataAction(in);
        }

        @Override
        public GetSuperGraphDataAction[] newArray(int size) {
            return new GetSuperGraphDataAction[size];
        }
    };

    private final GraphPeriod graphPeriod;
    private final int widgetId;
    private final int deviceId;
    private final int page;

    public GetSuperGraphDataAction(int messageId, int widgetId, GraphPeriod graphPeriod, int page) {
        super(messageId, (byte) 0x3C);
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.page = page;
        // The factories test the graph's target id against -1, and the same value marks a
        // project-level request here.
        this.deviceId = -1;

        // A page of 0 or below leaves the page out of the body. Example: page 2 gives message id,
        // widget id, tag and 2, while page 0 gives message id, widget id and tag.
        if (page > 0) {
            setBody(HardwareMessage.create(messageId, widgetId, graphPeriod.tag, page));
        } else {
            setBody(HardwareMessage.create(messageId, widgetId, graphPeriod.tag));
        }
    }

    public GetSuperGraphDataAction(int messageId, int onDevice, int widgetId, GraphPeriod graphPeriod, int page) {
        super(messageId, (byte) 0x3C);
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.page = page;
        this.deviceId = onDevice;

        if (page > 0) {
            // Same layout as the project-level constructor, but the header is the target pair of
            // messageId and onDevice.
            setBody(HardwareMessage.create(HardwareMessage.createTargetPair(messageId, onDevice), widgetId, graphPeriod.tag, page));
        } else {
            setBody(HardwareMessage.create(HardwareMessage.createTargetPair(messageId, onDevice), widgetId, graphPeriod.tag));
        }
    }

    private GetSuperGraphDataAction(Parcel parcel) {
        // Reads deviceId, widgetId, page and then the period ordinal, the same order writeToParcel
        // writes them; -1 restores a null period.
        super(parcel);
        deviceId = parcel.readInt();
        widgetId = parcel.readInt();
        page = parcel.readInt();

        int index = parcel.readInt();
        graphPeriod = index == -1 ? null : GraphPeriod.values()[index];
    }

    /**
     * Always asks for page 0, so the body carries no page field.
     */
    public static GetSuperGraphDataAction createGetSuperGraphDataAction(int messageId, SuperGraph superGraph, GraphPeriod graphPeriod) {
        if (superGraph.getTargetId() == -1) {
            return new GetSuperGraphDataAction(messageId, superGraph.getId(), graphPeriod, 0);
        }
        return new GetSuperGraphDataAction(messageId, superGraph.getTargetId(), superGraph.getId(), graphPeriod, 0);
    }

    /**
     * Makes the same choice as the three-argument factory, with the caller's page passed through;
     * a page above 0 adds it to the body.
     */
    public static GetSuperGraphDataAction createGetSuperGraphDataAction(int messageId, SuperGraph superGraph, GraphPeriod graphPeriod, int page) {
        if (superGraph.getTargetId() == -1) {
            return new GetSuperGraphDataAction(messageId, superGraph.getId(), graphPeriod, page);
        }
        return new GetSuperGraphDataAction(messageId, superGraph.getTargetId(), superGraph.getId(), graphPeriod, page);
    }

    public GraphPeriod getGraphPeriod() {
        return graphPeriod;
    }

    public int getPage() {
        return page;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceId);
        dest.writeInt(widgetId);
        dest.writeInt(page);
        // A null period is written as -1 so the parcel constructor can restore it as null.
        dest.writeInt(graphPeriod == null ? -1 : graphPeriod.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
