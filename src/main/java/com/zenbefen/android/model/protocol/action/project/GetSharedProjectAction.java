/*
 * Builds a server request whose whole body is a token string, tagged with byte code 29, and makes
 * it Parcelable. It keeps no fields of its own: the constructors, getToken and writeToParcel all
 * go through the ServerAction superclass, so a parcelled copy carries only what that superclass
 * writes.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

/**
 * GetSharedProjectAction action.
 *
 */
public class GetSharedProjectAction extends ServerAction {

    public GetSharedProjectAction(String token) {
        super((byte) 29);
        setBody(token);
    }

    private GetSharedProjectAction(Parcel in) {
        super(in);
    }

    /**
     * Reads back the body, which the public constructor sets to the token unchanged.
     */
    public String getToken() {
        return getBody();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GetSharedProjectAction> CREATOR = new Parcelable.Creator<GetSharedProjectAction>() {
        @Override
        public GetSharedProjectAction createFromParcel(Parcel in) {
            return new GetSharedProjectAction(in);
        }

        @Override
        public GetSharedProjectAction[] newArray(int size) {
            return new GetSharedProjectAction[size];
        }
    };

}
