/*
 * Requests a device token under command code 5. Unlike the project actions, it extends
 * DeviceServerAction, whose constructor takes the code first and then the project and device ids.
 * The same two ids are also combined into the body by HardwareMessage.create.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

public final class GetTokenAction extends DeviceServerAction {

    public GetTokenAction(int projectId, int deviceId) {
        // The argument order is code, project, device, which is the reverse of
        // ProjectServerAction's id-then-code order.
        super((byte) 5, projectId, deviceId);

        setBody(HardwareMessage.create(projectId, deviceId));
    }

    /* internal */
    private GetTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetTokenAction> CREATOR = new Parcelable.Creator<GetTokenAction>() {
        @Override
        public GetTokenAction createFromParcel(Parcel source) {
            return new GetTokenAction(source);
        }

        @Override
        public GetTokenAction[] newArray(int size) {
            return new GetTokenAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only superclass state is parceled because the ids are not stored in this class.
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
