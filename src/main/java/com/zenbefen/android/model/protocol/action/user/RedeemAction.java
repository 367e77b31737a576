/*
 * Sends a token string as the raw message body under a fixed action code, keeping no fields of its
 * own.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;

public class RedeemAction extends ServerAction {

    public RedeemAction(String token) {
        super((byte) 3);
        setBody(token);
    }

    private RedeemAction(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No subclass fields exist, so the parcel holds only superclass state and the parcel
        // constructor reads nothing extra.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RedeemAction> CREATOR = new Creator<RedeemAction>() {
        @Override
        public RedeemAction createFromParcel(Parcel source) {
            return new RedeemAction(source);
        }

        @Override
        public RedeemAction[] newArray(int size) {
            return new RedeemAction[size];
        }
    };
}
