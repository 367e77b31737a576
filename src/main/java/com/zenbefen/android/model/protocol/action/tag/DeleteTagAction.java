/*
 * Builds a project-scoped server request, byte code 48, naming one tag to delete; it is Parcelable
 * through superclass state only.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Delete tag action.
 *
 */
public final class DeleteTagAction extends ProjectServerAction {

    public DeleteTagAction(int projectId, int tagId) {
        super(projectId, (byte) 48);
        // Here HardwareMessage.create receives the tag id as an int rather than a JSON string, so
        // the body carries only the project and tag ids, not a serialised Tag.
        String body = HardwareMessage.create(projectId, tagId);
        setBody(body);
    }

    private DeleteTagAction(Parcel in) {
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

    public static final Parcelable.Creator<DeleteTagAction> CREATOR = new Parcelable.Creator<DeleteTagAction>() {
        @Override
        public DeleteTagAction createFromParcel(Parcel in) {
            return new DeleteTagAction(in);
        }

        @Override
        public DeleteTagAction[] newArray(int size) {
            return new DeleteTagAction[size];
        }
    };

}
