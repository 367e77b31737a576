/*
 * Adds a device id to the project action and carries it through a Parcel after the parent's
 * fields. Together the project id and device id name one device of a project.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * Represents server action with a project id and a device id (the target "pid-did")
 */
@SuppressLint("ParcelCreator")
public class DeviceServerAction extends ProjectServerAction {

    private int deviceId;

    public DeviceServerAction(byte actionId, int projectId, int deviceId) {
        // The superclass takes the project id first and the action id second, the reverse of this
        // constructor's own parameter order.
        super(projectId, actionId);
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    protected DeviceServerAction(Parcel in) {
        super(in);
        // The parent's fields are read first and deviceId last, the same order writeToParcel
        // writes them; changing either order alone corrupts the fields read back.
        deviceId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
