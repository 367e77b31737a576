/*
 * Forwards a prebuilt body string to one device target of a project under the fixed action id 65
 * via DeviceServerAction. The body is stored unchecked. The Parcel constructor only delegates to
 * the superclass because this class holds no fields of its own.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

public final class ForwardHardwareAction extends DeviceServerAction {

    public ForwardHardwareAction(int projectId, int deviceTargeId, String body) {
        super((byte) 65, projectId, deviceTargeId);
        setBody(body);
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    public static final Parcelable.Creator<ForwardHardwareAction> CREATOR = new Parcelable.Creator<ForwardHardwareAction>() {
        @Override
        public ForwardHardwareAction createFromParcel(Parcel in) {
            return new ForwardHardwareAction(in);
        }

        @Override
        public ForwardHardwareAction[] newArray(int size) {
            return new ForwardHardwareAction[size];
        }
    };

    private ForwardHardwareAction(Parcel in) {
        super(in);
    }

}
