/*
 * Builds a login request from a login name and a token, sending them together with the platform
 * name, a fixed app version string and a fixed provider label. No fields are kept, so parcelling
 * carries only the superclass state. The static verify is a plain null check that callers can run
 * before constructing.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class FacebookLoginAction extends ServerAction {

    public FacebookLoginAction(String login, String token) {
        super((byte) 2);
        setBody(HardwareMessage.create(login, token, "Android",
                "2.26.7",
                "facebook"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private FacebookLoginAction(Parcel source) {
        super(source);
    }

    public static boolean verify(String login, String password) {
        // Both arguments must be non-null; empty strings still pass.
        return login != null && password != null;
    }

    public static final Parcelable.Creator<FacebookLoginAction> CREATOR
            = new Parcelable.Creator<FacebookLoginAction>() {
        public FacebookLoginAction createFromParcel(Parcel source) {
            return new FacebookLoginAction(source);
        }

        public FacebookLoginAction[] newArray(int size) {
            return new FacebookLoginAction[size];
        }
    };

}
