/*
 * Requests a profile tied to a project, passing the project id and a fixed action code to
 * ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class LoadProfileAction extends ProjectServerAction {

    public LoadProfileAction() {
        // The no-argument form uses -1 as the project id and sets no body.
        super(-1, (byte) 24);
    }

    public LoadProfileAction(int projectId) {
        super(projectId, (byte) 24);
        // The body is the decimal text of the id; for example, project 42 sends the body 42.
        setBody(String.valueOf(projectId));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private LoadProfileAction(Parcel source) {
        super(source);
    }

    public static final Creator<LoadProfileAction> CREATOR = new Creator<LoadProfileAction>() {
        public LoadProfileAction createFromParcel(Parcel source) {
            return new LoadProfileAction(source);
        }

        public LoadProfileAction[] newArray(int size) {
            return new LoadProfileAction[size];
        }
    };

}
