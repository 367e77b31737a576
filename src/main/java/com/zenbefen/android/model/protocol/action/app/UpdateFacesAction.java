/*
 * Requests a faces update for one project by sending the project id as a decimal-string body under
 * command code 51. The id is also kept as an int field for callers, and parceling appends that int
 * after the superclass data.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public class UpdateFacesAction extends ServerAction {

    /**
     * Kept apart from the body so getProjectId needs no string parsing, and restored on instances
     * rebuilt by CREATOR.
     */
    private int projectId;

    public UpdateFacesAction(int projectId) {
        super((byte) 51);

        setBody(String.valueOf(projectId));
        this.projectId = projectId;
    }

    /* internal */
    private UpdateFacesAction(Parcel in) {
        super(in);
        this.projectId = in.readInt();
    }

    public int getProjectId() {
        return projectId;
    }

    public static final Parcelable.Creator<UpdateFacesAction> CREATOR = new Parcelable.Creator<UpdateFacesAction>() {
        @Override
        public UpdateFacesAction createFromParcel(Parcel source) {
            return new UpdateFacesAction(source);
        }

        @Override
        public UpdateFacesAction[] newArray(int size) {
            return new UpdateFacesAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Must follow super.writeToParcel to match the parcel constructor, which reads superclass
        // fields first and then this int; swapping either side misreads the stream.
        parcel.writeInt(projectId);
    }

}
