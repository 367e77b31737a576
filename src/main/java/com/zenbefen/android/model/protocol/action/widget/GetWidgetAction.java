/*
 * Builds a project-level request with the fixed code 70 for one widget; the body carries just the
 * project id and widget id. The widget id is also stored and parceled so callers can still read it
 * after the action crosses a Parcel.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetWidgetAction extends ProjectServerAction {

    private final int widgetId;

    public GetWidgetAction(int projectId, int widgetId) {
        super(projectId, (byte) 70);
        setBody(HardwareMessage.create(projectId, widgetId));
        this.widgetId = widgetId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public static final Parcelable.Creator<GetWidgetAction> CREATOR = new Parcelable.Creator<GetWidgetAction>() {
        @Override
        public GetWidgetAction createFromParcel(Parcel source) {
            return new GetWidgetAction(source);
        }

        @Override
        public GetWidgetAction[] newArray(int size) {
            return new GetWidgetAction[size];
        }
    };

    /**
     * Reads the widget id after the superclass state, the same order writeToParcel writes it.
     */
    private GetWidgetAction(Parcel source) {
        super(source);
        widgetId = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
