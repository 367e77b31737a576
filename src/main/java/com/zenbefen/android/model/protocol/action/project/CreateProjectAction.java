/*
 * Creates a project on the server under command code 21, taking the id from Project.getId for
 * ProjectServerAction. The body is normally the Gson JSON of the project. When the two-argument
 * constructor is told a token already exists on the device, the body is instead a HardwareMessage
 * built from the literal "no_token" followed by that JSON.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

public final class CreateProjectAction extends ProjectServerAction {

    /**
     * Produces the same plain JSON body as passing false to the two-argument constructor.
     */
    public CreateProjectAction(Project project) {
        super(project.getId(), (byte) 21);

        setBody(GsonFactory.getGson().toJson(project));
    }

    public CreateProjectAction(Project project, boolean tokenExistsOnDevice) {
        super(project.getId(), (byte) 21);

        if (tokenExistsOnDevice) {
            // The array order matters: the "no_token" marker comes first and the project JSON
            // second.
            setBody(HardwareMessage.create(new String[]{"no_token", GsonFactory.getGson().toJson(project)}));
        } else {
            setBody(GsonFactory.getGson().toJson(project));
        }
    }

    /* internal */
    private CreateProjectAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateProjectAction> CREATOR = new Parcelable.Creator<CreateProjectAction>() {
        @Override
        public CreateProjectAction createFromParcel(Parcel source) {
            return new CreateProjectAction(source);
        }

        @Override
        public CreateProjectAction[] newArray(int size) {
            return new CreateProjectAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Which body form was chosen is kept only inside the superclass body, not in a separate
        // field.
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
