/*
 * Builds a project-scoped server request with byte code 31 for one project, Parcelable through the
 * state held by ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * RefreshShareTokenAction action.
 *
 */
public final class RefreshShareTokenAction extends ProjectServerAction {

    public RefreshShareTokenAction(int projectId) {
        super(projectId, (byte) 31);
        // The project id goes both to the superclass and, as its decimal text, into the body; for
        // id 42 the body is "42".
        setBody(String.valueOf(projectId));
    }

    protected RefreshShareTokenAction(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing, since the class declares no fields; an object rebuilt through CREATOR gets
        // only what the superclass wrote.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RefreshShareTokenAction> CREATOR = new Parcelable.Creator<RefreshShareTokenAction>() {
        @Override
        public RefreshShareTokenAction createFromParcel(Parcel in) {
            return new RefreshShareTokenAction(in);
        }

        @Override
        public RefreshShareTokenAction[] newArray(int size) {
            return new RefreshShareTokenAction[size];
        }
    };

}
