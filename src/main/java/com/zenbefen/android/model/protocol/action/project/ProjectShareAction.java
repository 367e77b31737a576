/*
 * Builds a project-scoped server request, byte code 26, that turns sharing of one project on or
 * off, and makes it Parcelable through the superclass state alone.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Project share action.
 *
 */
public final class ProjectShareAction extends ProjectServerAction {

    public ProjectShareAction(int projectId, boolean isShared) {
        super(projectId, (byte) 26);
        // The body joins the id and the flag with a NUL character between them, e.g. projectId 7
        // with isShared true gives the text 7, a NUL, then on; with false it ends in off instead.
        setBody(String.format("%s\0%s", projectId, isShared ? "on" : "off"));
    }

    protected ProjectShareAction(Parcel in) {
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

    public static final Parcelable.Creator<ProjectShareAction> CREATOR = new Parcelable.Creator<ProjectShareAction>() {
        @Override
        public ProjectShareAction createFromParcel(Parcel in) {
            return new ProjectShareAction(in);
        }

        @Override
        public ProjectShareAction[] newArray(int size) {
            return new ProjectShareAction[size];
        }
    };

}
