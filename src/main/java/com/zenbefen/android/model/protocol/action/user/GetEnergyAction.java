/*
 * Sends action id 36 with no body and keeps no fields of its own. Parceling therefore passes
 * straight to ServerAction, and CREATOR rebuilds the action through the private Parcel
 * constructor.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

/**
 * Without body: asks for the account's energy balance; the reply body is the amount.
 */
public final class GetEnergyAction extends ServerAction {

    public GetEnergyAction() {
        super((byte) 36);
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    public static final Parcelable.Creator<GetEnergyAction> CREATOR = new Parcelable.Creator<GetEnergyAction>() {
        @Override
        public GetEnergyAction createFromParcel(Parcel in) {
            // Android unparcels through a public static field named CREATOR, which is why one is
            // declared here.
            return new GetEnergyAction(in);
        }

        @Override
        public GetEnergyAction[] newArray(int size) {
            // The array is sized as asked and holds only nulls.
            return new GetEnergyAction[size];
        }
    };

    private GetEnergyAction(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the superclass fields; the private constructor reads them back with
        // super(in), so any added field must be written here and read there in the same order.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
