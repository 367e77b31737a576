/*
 * Builds a retryable project-level request with the fixed code 33, whose body is a HardwareMessage
 * carrying the widget serialized to JSON by the shared Gson instance. The widget's type is kept
 * beside the body so callers can read it through getWidgetType, and it is parceled after whatever
 * the superclass writes.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.GsonFactory;

public class CreateWidgetAction extends RetryProjectServerAction {

    private final WidgetType widgetType;

    public CreateWidgetAction(int projectId, Widget widget) {
        super(projectId, (byte) 33);
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(widget)));
        widgetType = widget.getType();
    }

    /**
     * Same as the two-argument form, but cmdId and deviceId are also passed into
     * HardwareMessage.create ahead of the JSON.
     */
    public CreateWidgetAction(int projectId, int cmdId, int deviceId, Widget widget) {
        super(projectId, (byte) 33);
        setBody(HardwareMessage.create(projectId, cmdId, deviceId, GsonFactory.getGson().toJson(widget)));
        widgetType = widget.getType();
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public static final Parcelable.Creator<CreateWidgetAction> CREATOR = new Parcelable.Creator<CreateWidgetAction>() {
        @Override
        public CreateWidgetAction createFromParcel(Parcel source) {
            return new CreateWidgetAction(source);
        }

        @Override
        public CreateWidgetAction[] newArray(int size) {
            return new CreateWidgetAction[size];
        }
    };

    /**
     * Reads must mirror writeToParcel: superclass state first, then one int holding the type's
     * ordinal, where -1 restores a null type.
     */
    private CreateWidgetAction(Parcel source) {
        super(source);
        int ordinal = source.readInt();
        widgetType = ordinal == -1 ? null : WidgetType.values()[ordinal];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetType == null ? -1 : widgetType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
