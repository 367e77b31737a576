/*
 * Extends ServerAction with a project id, fixed at construction and readable through getProjectId.
 * Subclasses such as the retry and email actions inherit it. On a Parcel the id is written after
 * the superclass state and read back in the same order.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;

/**
 * Represents server action with a project id attached
 */
@SuppressLint("ParcelCreator")
public class ProjectServerAction extends ServerAction {

    private int projectId;

	public ProjectServerAction(int id, byte actionId) {
		super(actionId);
        this.projectId = id;
	}

    public int getProjectId() {
        return projectId;
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    protected ProjectServerAction(Parcel in) {
        super(in);
        // This must stay in the same order as writeToParcel, after super(in). Subclasses read
        // their own fields only after this.
        projectId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(projectId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
