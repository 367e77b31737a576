/*
 * Queues a push notification for a project under command code 27. The project id, title and body
 * text are passed to HardwareMessage.create to build the request body. There are no fields of its
 * own, so parceling just delegates to ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class AddPushAction extends ProjectServerAction {

    public AddPushAction(int projectId, String title, String body) {
        super(projectId, (byte) 27);

        // Here body is the notification text parameter, separate from the action body that setBody
        // stores.
        setBody(HardwareMessage.create(projectId, title, body));
    }

    /* internal */
    private AddPushAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<AddPushAction> CREATOR = new Parcelable.Creator<AddPushAction>() {
        @Override
        public AddPushAction createFromParcel(Parcel source) {
            return new AddPushAction(source);
        }

        @Override
        public AddPushAction[] newArray(int size) {
            return new AddPushAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
