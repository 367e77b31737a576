/*
 * Builds a request the same way as LoginAction: the email is lowercased and trimmed, the password
 * is hashed with that normalized email, and both go into the body with the caller's app name. The
 * login and hashed password are kept for the getters and the parcel.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;

import com.zenbefen.android.util.PasswordUtils;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class RegisterAction extends ServerAction {

    private String login;
    private String password;

    public RegisterAction(String email, String pass, String appName) {
        super((byte) 1);

        this.login = email.toLowerCase().trim();
        // Hashing uses the normalized login, in the same order as LoginAction and
        // ResetPasswordAction.reset, so the same email and password reach hashPassword as the same
        // inputs in all three.
        this.password = PasswordUtils.hashPassword(pass, login);

        setBody(HardwareMessage.create(login, password, appName));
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
        // Login then password, matching the read order in the parcel constructor.
        dest.writeString(this.login);
        dest.writeString(this.password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private RegisterAction(Parcel in) {
        super(in);
        this.login = in.readString();
        this.password = in.readString();
    }

    public static final Creator<RegisterAction> CREATOR = new Creator<RegisterAction>() {
        @Override
        public RegisterAction createFromParcel(Parcel source) {
            return new RegisterAction(source);
        }

        @Override
        public RegisterAction[] newArray(int size) {
            return new RegisterAction[size];
        }
    };
}
