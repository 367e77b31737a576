/*
 * Asks for the device list of one project, sending the project id as a plain decimal string under
 * command code 45. The id also goes to ProjectServerAction; no extra fields are parceled.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Get devices from server.
 */
public class GetDevicesAction extends ProjectServerAction {

    public GetDevicesAction(int projectId) {
        super(projectId, (byte) 45);

        // For example, projectId 7 gives the body "7".
        setBody(String.valueOf(projectId));
    }

    /* internal */
    private GetDevicesAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetDevicesAction> CREATOR = new Parcelable.Creator<GetDevicesAction>() {
        @Override
        public GetDevicesAction createFromParcel(Parcel source) {
            return new GetDevicesAction(source);
        }

        @Override
        public GetDevicesAction[] newArray(int size) {
            return new GetDevicesAction[size];
        }
    };

}
