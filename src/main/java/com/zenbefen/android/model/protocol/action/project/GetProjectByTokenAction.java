/*
 * Looks up a project by a token under command code 58, using the token string itself, unencoded,
 * as the body. It extends plain ServerAction, so no project id is attached, and nothing beyond
 * superclass state is parceled.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public final class GetProjectByTokenAction extends ServerAction {

    public GetProjectByTokenAction(String token) {
        super((byte) 58);

        // The token is stored as given, so a null token becomes a null body.
        setBody(token);
    }

    /* internal */
    private GetProjectByTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProjectByTokenAction> CREATOR = new Parcelable.Creator<GetProjectByTokenAction>() {
        @Override
        public GetProjectByTokenAction createFromParcel(Parcel source) {
            return new GetProjectByTokenAction(source);
        }

        @Override
        public GetProjectByTokenAction[] newArray(int size) {
            return new GetProjectByTokenAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

}
