/*
 * Sends action id 6 with no body and keeps no fields of its own. Parceling therefore passes
 * straight to ServerAction, and CREATOR rebuilds the action through the private Parcel
 * constructor.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

/**
 * Without body: ping, answered with a status reply.
 */
public final class PingAction extends ServerAction {

    public PingAction() {
        super((byte) 6);
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    public static final Parcelable.Creator<PingAction> CREATOR = new Parcelable.Creator<PingAction>() {
        @Override
        public PingAction createFromParcel(Parcel in) {
            // Android unparcels through this public static CREATOR field.
            return new PingAction(in);
        }

        @Override
        public PingAction[] newArray(int size) {
            return new PingAction[size];
        }
    };

    private PingAction(Parcel in) {
        // Reads exactly what writeToParcel writes, only the superclass fields, so the two must
        // change together.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
