/*
 * Builds a project-scoped server request, byte code 46, that sends a new tag as JSON wrapped with
 * the project id by HardwareMessage.create.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Declares no writeToParcel or describeContents, so those come from the superclass chain; CREATOR
 * is still needed for Android to rebuild this exact type from a Parcel.
 */
public class CreateTagAction extends ProjectServerAction {

    public CreateTagAction(int projectId, Tag tag) {
        super(projectId, (byte) 46);
        setBody(HardwareMessage.create(projectId, GsonFactory.getGson().toJson(tag)));
    }

    private CreateTagAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateTagAction> CREATOR = new Parcelable.Creator<CreateTagAction>() {
        @Override
        public CreateTagAction createFromParcel(Parcel in) {
            return new CreateTagAction(in);
        }

        @Override
        public CreateTagAction[] newArray(int size) {
            return new CreateTagAction[size];
        }
    };
}
