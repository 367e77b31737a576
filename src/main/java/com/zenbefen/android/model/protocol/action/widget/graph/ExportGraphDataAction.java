/*
 * Builds a project-level action asking for the data of a graph widget to be exported, with an
 * optional device target in the message header. The action holds no fields of its own: all that is
 * sent lives in the body set by the constructor, and parcelling only passes through the superclass
 * state.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class ExportGraphDataAction extends ProjectServerAction {

    public static final Parcelable.Creator<ExportGraphDataAction> CREATOR = new Parcelable.Creator<ExportGraphDataAction>() {
        @Override
        public ExportGraphDataAction createFromParcel(Parcel source) {
            return new ExportGraphDataAction(source);
        }

        @Override
        public ExportGraphDataAction[] newArray(int size) {
            return new ExportGraphDataAction[size];
        }
    };

    public ExportGraphDataAction(int messageId, int deviceId, int widgetId) {
        super(messageId, (byte) 0x1C);
        // The header is the pair of messageId and deviceId, followed by the widget id.
        setBody(HardwareMessage.create(HardwareMessage.createTargetPair(messageId, deviceId), widgetId));
    }

    public ExportGraphDataAction(int messageId, int widgetId) {
        super(messageId, (byte) 0x1C);
        // Without a device, the header is just messageId.
        setBody(HardwareMessage.create(messageId, widgetId));
    }

    private ExportGraphDataAction(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing extra is written, so the private parcel constructor reads nothing beyond the
        // superclass.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
