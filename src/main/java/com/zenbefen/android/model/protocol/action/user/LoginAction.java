/*
 * Builds an email-and-password login request. The email is normalized, the password is hashed with
 * that normalized email, and both go into the body with the platform name, a fixed app version
 * string and the push token. The normalized login and hashed password are kept for the getters and
 * carried through the parcel.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;

import com.zenbefen.android.util.PasswordUtils;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class LoginAction extends ServerAction {

    private String login;
    private String password;

    public LoginAction(String email, String pass, String pushToken) {
        super((byte) 2);

        this.login = email.toLowerCase().trim();
        this.password = PasswordUtils.hashPassword(pass, login);

        setBody(HardwareMessage.create(login, password, "Android",
                "2.26.7",
                pushToken));
    }

    private LoginAction(Parcel in) {
        super(in);
        login = in.readString();
        password = in.readString();
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.login);
        dest.writeString(this.password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginAction> CREATOR = new Creator<LoginAction>() {
        @Override
        public LoginAction createFromParcel(Parcel in) {
            return new LoginAction(in);
        }

        @Override
        public LoginAction[] newArray(int size) {
            return new LoginAction[size];
        }
    };

    public static boolean verify(String email, String password) {
        return email != null && password != null;
    }

}
