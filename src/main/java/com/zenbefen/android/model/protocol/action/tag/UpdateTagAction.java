/*
 * Builds a project-scoped server request, byte code 47, that sends an edited tag as JSON wrapped
 * with the project id by HardwareMessage.create, with the same body shape as CreateTagAction and
 * differing only in the code.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

public class UpdateTagAction extends ProjectServerAction {

    public UpdateTagAction(int projectId, Tag tag) {
        super(projectId, (byte) 47);
        // The whole Tag is serialised with the shared Gson instance, so the full tag as Gson
        // writes it is sent, not only the changed fields.
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(tag)));
    }

    private UpdateTagAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UpdateTagAction> CREATOR = new Parcelable.Creator<UpdateTagAction>() {
        @Override
        public UpdateTagAction createFromParcel(Parcel in) {
            return new UpdateTagAction(in);
        }

        @Override
        public UpdateTagAction[] newArray(int size) {
            return new UpdateTagAction[size];
        }
    };
}
