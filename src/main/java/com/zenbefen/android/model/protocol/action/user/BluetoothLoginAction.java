/*
 * Wraps a token into a login request whose message body is the raw token string, and keeps the
 * token so it survives parcelling.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public final class BluetoothLoginAction extends ServerAction {

    private String token;

    public BluetoothLoginAction(String token) {
        // Shares action code 2 with LoginAction and FacebookLoginAction; only the body differs.
        super((byte) 2);
        this.token = token;

        setBody(token);
    }

    public String getToken() {
        return token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state and read back in the same position by the parcel
        // constructor.
        dest.writeString(this.token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private BluetoothLoginAction(Parcel source) {
        super(source);
        this.token = source.readString();
    }

    public static final Parcelable.Creator<BluetoothLoginAction> CREATOR
            = new Parcelable.Creator<BluetoothLoginAction>() {
        public BluetoothLoginAction createFromParcel(Parcel source) {
            return new BluetoothLoginAction(source);
        }

        public BluetoothLoginAction[] newArray(int size) {
            return new BluetoothLoginAction[size];
        }
    };
}
