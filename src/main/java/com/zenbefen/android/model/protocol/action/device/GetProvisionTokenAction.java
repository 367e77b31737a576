/*
 * Requests a provision token for a device in a project under command code 74. It is built the same
 * way as device creation: the Device is serialized to JSON with the shared Gson instance and
 * combined with the project id by HardwareMessage.create. Parceling is left entirely to
 * ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Request Provision Token.
 */

public class GetProvisionTokenAction extends ProjectServerAction {

    public GetProvisionTokenAction(int projectId, Device device) {
        super(projectId, (byte) 74);
        // The JSON is a snapshot of device at this moment.
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(device)));
    }

    /* internal */
    private GetProvisionTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProvisionTokenAction> CREATOR = new Parcelable.Creator<GetProvisionTokenAction>() {
        @Override
        public GetProvisionTokenAction createFromParcel(Parcel source) {
            return new GetProvisionTokenAction(source);
        }

        @Override
        public GetProvisionTokenAction[] newArray(int size) {
            return new GetProvisionTokenAction[size];
        }
    };

}
