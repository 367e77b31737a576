/*
 * Requests a project's share token under command code 30, sending the project id as a decimal
 * string and passing it to ProjectServerAction. There are no fields, so writeToParcel and the
 * parcel constructor both defer to the superclass, which keeps their read and write order aligned.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Requests the share token of a project.
 */
public final class GetShareTokenAction extends ProjectServerAction {

    public GetShareTokenAction(int projectId) {
        super(projectId, (byte) 30);

        setBody(String.valueOf(projectId));
    }

    /* internal */
    protected GetShareTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetShareTokenAction> CREATOR = new Parcelable.Creator<GetShareTokenAction>() {
        @Override
        public GetShareTokenAction createFromParcel(Parcel source) {
            return new GetShareTokenAction(source);
        }

        @Override
        public GetShareTokenAction[] newArray(int size) {
            return new GetShareTokenAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any field added later must be written after this call and read after super(in).
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }
}
