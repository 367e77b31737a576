/*
 * Builds a retryable server request, byte code 22, whose body is the whole project serialised to
 * JSON with the shared Gson instance.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

/**
 * Save project action.
 *
 */
public final class SaveProjectAction extends RetryProjectServerAction {

    public SaveProjectAction(Project project) {
        super(project.getId(), (byte) 22);

        // Stamps the caller's own Project object with the current time in milliseconds before
        // serialising, so the JSON carries the new updatedAt and the object keeps it afterwards;
        // moving this line after toJson would send the old value.
        project.setUpdatedAt(System.currentTimeMillis());
        setBody(GsonFactory.getGson().toJson(project));
    }

    private SaveProjectAction(Parcel in) {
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

    public static final Parcelable.Creator<SaveProjectAction> CREATOR = new Parcelable.Creator<SaveProjectAction>() {
        @Override
        public SaveProjectAction createFromParcel(Parcel in) {
            return new SaveProjectAction(in);
        }

        @Override
        public SaveProjectAction[] newArray(int size) {
            return new SaveProjectAction[size];
        }
    };

}
