/*
 * Builds the three steps of a password reset as one request type under a shared action code. The
 * static factories start, verify and reset each build the body and tag the instance with its step
 * constant. Only that step type is kept as a field and parcelled, and getType reports which
 * factory made the instance.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;

import com.zenbefen.android.util.PasswordUtils;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public class ResetPasswordAction extends ServerAction {

    /**
     * Step tags stored in type; they are written into the parcel as plain ints 0, 1 and 2.
     */
    public static final int START = 0;
    public static final int VERIFY = 1;
    public static final int RESET = 2;

    private final int type;

    /**
     * Private, so instances come only from the factories, which pair each body with its step, or
     * from the parcel.
     */
    private ResetPasswordAction(String body, int type) {
        super((byte) 81);

        this.type = type;

        setBody(body);
    }

    public int getType() {
        return type;
    }

    public static ResetPasswordAction start(String email, String appName) {
        return new ResetPasswordAction(HardwareMessage.create("start", email.toLowerCase().trim(), appName), START);
    }

    public static ResetPasswordAction verify(String code) {
        return new ResetPasswordAction(HardwareMessage.create("verify", code), VERIFY);
    }

    public static ResetPasswordAction reset(String code, String email, String pass) {
        String login = email.toLowerCase().trim();
        // Normalizes and hashes the same way as LoginAction, so the new password reaches the body
        // already hashed; the email itself is not sent in this step.
        String password = PasswordUtils.hashPassword(pass, login);
        return new ResetPasswordAction(HardwareMessage.create("reset", code, password), RESET);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private ResetPasswordAction(Parcel in) {
        super(in);
        this.type = in.readInt();
    }

    public static final Creator<ResetPasswordAction> CREATOR = new Creator<ResetPasswordAction>() {
        @Override
        public ResetPasswordAction createFromParcel(Parcel source) {
            return new ResetPasswordAction(source);
        }

        @Override
        public ResetPasswordAction[] newArray(int size) {
            return new ResetPasswordAction[size];
        }
    };
}
