/*
 * Wraps an app name as the raw body of a ServerAction with command code 57, with no JSON encoding.
 * The class holds no fields of its own, so parceling writes and reads only superclass state.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public final class DeleteAppAction extends ServerAction {

    public DeleteAppAction(String appName) {
        super((byte) 57);
        this.setBody(appName);
    }

    /* internal */
    private DeleteAppAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DeleteAppAction> CREATOR = new Parcelable.Creator<DeleteAppAction>() {
        @Override
        public DeleteAppAction createFromParcel(Parcel source) {
            return new DeleteAppAction(source);
        }

        @Override
        public DeleteAppAction[] newArray(int size) {
            return new DeleteAppAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Adding a field later would require writing it here after the super call and reading it
        // in the parcel constructor in that same order.
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
