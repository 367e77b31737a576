/*
 * Deletes one device from a project under command code 44. HardwareMessage.create combines the
 * project and device ids into the body, and the device id is also kept as a field. Parceling
 * writes the ProjectServerAction state first and then the device id, and the parcel constructor
 * reads them back in that order.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Action to delete device from project.
 */
public final class DeleteDeviceAction extends ProjectServerAction {

    /**
     * Restored by the parcel constructor, so getDeviceId also works on an instance rebuilt by
     * CREATOR.
     */
    private int deviceId;

    public DeleteDeviceAction(int projectId, int deviceId) {
        super(projectId, (byte) 44);

        setBody(HardwareMessage.create(projectId, deviceId));
        this.deviceId = deviceId;
    }

    /* internal */
    private DeleteDeviceAction(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeleteDeviceAction> CREATOR = new Parcelable.Creator<DeleteDeviceAction>() {
        @Override
        public DeleteDeviceAction createFromParcel(Parcel source) {
            return new DeleteDeviceAction(source);
        }

        @Override
        public DeleteDeviceAction[] newArray(int size) {
            return new DeleteDeviceAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must stay after the super call to line up with readInt in the parcel constructor.
        out.writeInt(deviceId);
    }

}
