/*
 * Builds a logout action with the fixed action id 66, with or without a body string. The Parcel
 * constructor and writeToParcel only delegate to ServerAction, because this class adds no fields,
 * so both sides stay in step with the superclass format.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public class LogoutAction extends ServerAction {

    /**
     * Creates logout action without body
     */
    public LogoutAction() {
        // No body is set here, so the body is whatever ServerAction holds by default.
        super((byte) 66);
    }

    /**
     * Creates logout action with the given body
     */
    public LogoutAction(String body) {
        super((byte) 66);
        setBody(body);
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    public static final Parcelable.Creator<LogoutAction> CREATOR = new Parcelable.Creator<LogoutAction>() {
        @Override
        public LogoutAction createFromParcel(Parcel in) {
            return new LogoutAction(in);
        }

        @Override
        public LogoutAction[] newArray(int size) {
            return new LogoutAction[size];
        }
    };

    private LogoutAction(Parcel in) {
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
