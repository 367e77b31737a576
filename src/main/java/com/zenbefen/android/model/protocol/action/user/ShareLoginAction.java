/*
 * Builds a token-based login request under its own action code. The body holds the normalized
 * email, the token, the platform name, a fixed app version string and the push token. Nothing is
 * stored, so parcelling carries only superclass state.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class ShareLoginAction extends ServerAction {

    public ShareLoginAction(String email, String token, String pushToken) {
        super((byte) 32);

        // Only the email is lowercased and trimmed; the token and push token go in unchanged.
        setBody(HardwareMessage.create(email.toLowerCase().trim(), token, "Android",
                "2.26.7",
                pushToken));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private ShareLoginAction(Parcel source) {
        super(source);
    }

    public static boolean verify(String email, String token) {
        // A null check only; it neither normalizes nor checks the format of the email.
        return email != null && token != null;
    }

    public static final Parcelable.Creator<ShareLoginAction> CREATOR
            = new Parcelable.Creator<ShareLoginAction>() {
        public ShareLoginAction createFromParcel(Parcel source) {
            return new ShareLoginAction(source);
        }

        public ShareLoginAction[] newArray(int size) {
            return new ShareLoginAction[size];
        }
    };
}
