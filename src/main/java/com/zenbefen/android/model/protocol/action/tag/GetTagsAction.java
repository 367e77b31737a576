/*
 * Builds a project-scoped server request, byte code 49, for a project's tags; the body is just the
 * project id as decimal text, e.g. "12" for project 12.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Parcel writing and describeContents are inherited; CREATOR rebuilds this type through the
 * private Parcel constructor.
 */
public class GetTagsAction extends ProjectServerAction {

    public GetTagsAction(int projectId) {
        super(projectId, (byte) 49);
        setBody(String.valueOf(projectId));
    }

    private GetTagsAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetTagsAction> CREATOR = new Parcelable.Creator<GetTagsAction>() {
        @Override
        public GetTagsAction createFromParcel(Parcel in) {
            return new GetTagsAction(in);
        }

        @Override
        public GetTagsAction[] newArray(int size) {
            return new GetTagsAction[size];
        }
    };
}
