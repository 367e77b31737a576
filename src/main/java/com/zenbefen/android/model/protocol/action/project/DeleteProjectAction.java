/*
 * Deletes a project by sending its id as a decimal string under command code 23. Unlike the other
 * project actions, it extends RetryProjectServerAction. It adds no fields, so parceling is
 * delegated entirely to that superclass.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;

public final class DeleteProjectAction extends RetryProjectServerAction {

    public DeleteProjectAction(int projectId) {
        super(projectId, (byte) 23);

        // For example, project 12 gives the body "12".
        setBody(String.valueOf(projectId));
    }

    /* internal */
    private DeleteProjectAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DeleteProjectAction> CREATOR = new Parcelable.Creator<DeleteProjectAction>() {
        @Override
        public DeleteProjectAction createFromParcel(Parcel source) {
            return new DeleteProjectAction(source);
        }

        @Override
        public DeleteProjectAction[] newArray(int size) {
            return new DeleteProjectAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Everything written here comes from RetryProjectServerAction and its superclasses.
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
