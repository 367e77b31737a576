/*
 * Asks for a device's token to be refreshed under command code 9. It is otherwise built like the
 * token request: DeviceServerAction receives the code and both ids, and HardwareMessage.create
 * packs the project and device ids into the body.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

public final class RefreshTokenAction extends DeviceServerAction {

    public RefreshTokenAction(int projectId, int deviceId) {
        // Arguments go code first, then project id, then device id, as DeviceServerAction expects.
        super((byte) 9, projectId, deviceId);

        setBody(HardwareMessage.create(projectId, deviceId));
    }

    /* internal */
    private RefreshTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RefreshTokenAction> CREATOR = new Parcelable.Creator<RefreshTokenAction>() {
        @Override
        public RefreshTokenAction createFromParcel(Parcel source) {
            return new RefreshTokenAction(source);
        }

        @Override
        public RefreshTokenAction[] newArray(int size) {
            return new RefreshTokenAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // There are no fields of its own, so this adds nothing to the superclass write.
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
