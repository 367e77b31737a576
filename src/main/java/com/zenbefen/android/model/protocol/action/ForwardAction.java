package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Forward command class
 */
public final class ForwardAction extends DeviceServerAction {

    /**
     * The action id is passed through unchecked, and the body is stored exactly as given.
     */
    public ForwardAction(byte actionId, int projectId, int deviceTargetId, String body) {
        super(actionId, projectId, deviceTargetId);
        setBody(body);
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    public static final Parcelable.Creator<ForwardAction> CREATOR = new Parcelable.Creator<ForwardAction>() {
        @Override
        public ForwardAction createFromParcel(Parcel in) {
            return new ForwardAction(in);
        }

        @Override
        public ForwardAction[] newArray(int size) {
            return new ForwardAction[size];
        }
    };

    private ForwardAction(Parcel in) {
        super(in);
    }

}
