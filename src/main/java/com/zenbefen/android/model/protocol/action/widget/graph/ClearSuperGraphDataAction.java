/*
 * Builds a project-level action that clears the stored data of a super graph widget, addressed
 * either to the project alone or to a given target. Both constructors set streamIndex to -1; it is
 * only carried through parcelling and the getter. The body is built once in the constructor, and
 * parcelling keeps the widget id and stream index after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class ClearSuperGraphDataAction extends ProjectServerAction {

    public static final Parcelable.Creator<ClearSuperGraphDataAction> CREATOR = new Parcelable.Creator<ClearSuperGraphDataAction>() {
        @Override
        public ClearSuperGraphDataAction createFromParcel(Parcel in) {
            return new ClearSuperGraphDataAction(in);
        }

        @Override
        public ClearSuperGraphDataAction[] newArray(int size) {
            return new ClearSuperGraphDataAction[size];
        }
    };

    private final int widgetId;
    private final int streamIndex;

    public ClearSuperGraphDataAction(int messageId, int widgetId) {
        super(messageId, (byte) 61);
        this.widgetId = widgetId;
        this.streamIndex = -1;

        // The body holds only the message id and the widget id, with no target.
        setBody(HardwareMessage.create(messageId, widgetId));
    }

    /**
     * Uses the same command byte as the two-argument constructor. The only difference is the
     * header, a target pair built from messageId and targetId; targetId is used only for the body
     * and is not kept as a field.
     */
    public ClearSuperGraphDataAction(int messageId, int targetId, int widgetId) {
        super(messageId, (byte) 61);
        this.widgetId = widgetId;
        this.streamIndex = -1;

        setBody(HardwareMessage.create(HardwareMessage.createTargetPair(messageId, targetId), widgetId));
    }

    private ClearSuperGraphDataAction(Parcel parcel) {
        // Reads superclass state, then widgetId and streamIndex, matching writeToParcel.
        super(parcel);
        this.widgetId = parcel.readInt();
        this.streamIndex = parcel.readInt();
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.widgetId);
        dest.writeInt(this.streamIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
