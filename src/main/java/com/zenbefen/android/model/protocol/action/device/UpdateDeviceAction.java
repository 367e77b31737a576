/*
 * Sends changed Device data for a project under command code 43. It is built the same way as
 * device creation: the Gson JSON of the device is combined with the project id by
 * HardwareMessage.create to make the body. The parcel constructor only delegates because no fields
 * are added.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Action to update device on server.
 */
public class UpdateDeviceAction extends ProjectServerAction {

    public UpdateDeviceAction(int projectId, Device device) {
        super(projectId, (byte) 43);

        // Later edits to device are not reflected, because the JSON is taken here.
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(device)));
    }

    /* internal */
    private UpdateDeviceAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UpdateDeviceAction> CREATOR = new Parcelable.Creator<UpdateDeviceAction>() {
        @Override
        public UpdateDeviceAction createFromParcel(Parcel source) {
            return new UpdateDeviceAction(source);
        }

        @Override
        public UpdateDeviceAction[] newArray(int size) {
            return new UpdateDeviceAction[size];
        }
    };

}
