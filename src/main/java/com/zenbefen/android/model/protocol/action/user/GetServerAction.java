/*
 * Builds a request from an email and a password, sending both in the body while keeping only the
 * email for getLogin and for parcelling.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class GetServerAction extends ServerAction {

    private String login;

    public GetServerAction(String email, String pass) {
        super((byte) 40);

        // Unlike LoginAction, the email is stored as given, with no lowercasing or trimming, and
        // the password goes into the body as passed.
        this.login = email;

        setBody(HardwareMessage.create(email, pass));
    }

    public String getLogin() {
        return login;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The parcel carries only the login after the superclass state, since the password is
        // never held in a field.
        dest.writeString(this.login);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private GetServerAction(Parcel source) {
        super(source);
        this.login = source.readString();
    }

    public static final Parcelable.Creator<GetServerAction> CREATOR
            = new Parcelable.Creator<GetServerAction>() {
        public GetServerAction createFromParcel(Parcel source) {
            return new GetServerAction(source);
        }

        public GetServerAction[] newArray(int size) {
            return new GetServerAction[size];
        }
    };
}
