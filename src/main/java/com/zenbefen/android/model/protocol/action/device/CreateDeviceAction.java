/*
 * Sends a new Device to the server for one project under command code 42. The device becomes JSON
 * through the shared Gson instance, HardwareMessage.create combines that JSON with the project id
 * to form the body, and the project id is also handed to ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Action to create device on server.
 */
public class CreateDeviceAction extends ProjectServerAction {

    public CreateDeviceAction(int projectId, Device device) {
        super(projectId, (byte) 42);

        // The JSON is taken once here, so edits to device after construction are not sent.
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(device)));
    }

    /* internal */
    private CreateDeviceAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateDeviceAction> CREATOR = new Parcelable.Creator<CreateDeviceAction>() {
        @Override
        public CreateDeviceAction createFromParcel(Parcel source) {
            return new CreateDeviceAction(source);
        }

        @Override
        public CreateDeviceAction[] newArray(int size) {
            return new CreateDeviceAction[size];
        }
    };

}
