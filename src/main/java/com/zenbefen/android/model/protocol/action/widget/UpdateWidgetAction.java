/*
 * Builds a retryable project-level request with code 34 whose body carries the project id and the
 * whole widget as JSON. Nothing else is stored on the instance, so parceling is left to the
 * superclass.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;

public class UpdateWidgetAction extends RetryProjectServerAction {

    public UpdateWidgetAction(int projectId, Widget widget) {
        super(projectId, (byte) 34);

        // Widgets implementing DeviceTiles are serialized with a separately created Gson
        // configured with exclusions, every other widget with the shared instance from
        // GsonFactory; changing this choice can change which fields are serialized.
        Gson gson = widget instanceof DeviceTiles ? GsonFactory.createGsonWithExclusion() : GsonFactory.getGson();
        setBody(HardwareMessage.create(projectId, gson.toJson(widget)));
    }

    public static final Parcelable.Creator<UpdateWidgetAction> CREATOR = new Parcelable.Creator<UpdateWidgetAction>() {
        @Override
        public UpdateWidgetAction createFromParcel(Parcel source) {
            return new UpdateWidgetAction(source);
        }

        @Override
        public UpdateWidgetAction[] newArray(int size) {
            return new UpdateWidgetAction[size];
        }
    };

    private UpdateWidgetAction(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
