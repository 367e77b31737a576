/*
 * Requests the clone code of an existing project under command code 62. The project id is sent as
 * a decimal-string body and is also given to ProjectServerAction. No fields are added, so the
 * parcel constructor only delegates.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetProjectCloneCodeAction extends ProjectServerAction {

    public GetProjectCloneCodeAction(int projectId) {
        super(projectId, (byte) 62);
        // For example, projectId 4 gives the body "4".
        setBody(String.valueOf(projectId));
    }

    /* internal */
    private GetProjectCloneCodeAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProjectCloneCodeAction> CREATOR = new Parcelable.Creator<GetProjectCloneCodeAction>() {
        @Override
        public GetProjectCloneCodeAction createFromParcel(Parcel source) {
            return new GetProjectCloneCodeAction(source);
        }

        @Override
        public GetProjectCloneCodeAction[] newArray(int size) {
            return new GetProjectCloneCodeAction[size];
        }
    };

}
