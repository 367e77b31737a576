/*
 * Activates a project by sending its id as a decimal string under command code 7. It adds value
 * equality on top of the superclass, so two activation requests compare equal when the superclass
 * agrees and the project ids match.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class ActivateAction extends ProjectServerAction {

    public ActivateAction(int projectId) {
        super(projectId, (byte) 7);

        setBody(String.valueOf(projectId));
    }

    /* internal */
    private ActivateAction(Parcel in) {
        super(in);
    }

    /**
     * Returns true only for another ActivateAction whose superclass equals agrees and whose
     * project id is the same. The getClass check rejects null and any other action type before the
     * cast.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ActivateAction that = (ActivateAction) o;

        return getProjectId() == that.getProjectId();

    }

    /**
     * Extends the superclass hash with the project id, keeping the result consistent with equals.
     * For example, a superclass hash of 10 and project id 3 give 31*10+3 = 313.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + getProjectId();
        return result;
    }

    public static final Parcelable.Creator<ActivateAction> CREATOR = new Parcelable.Creator<ActivateAction>() {
        @Override
        public ActivateAction createFromParcel(Parcel source) {
            return new ActivateAction(source);
        }

        @Override
        public ActivateAction[] newArray(int size) {
            return new ActivateAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

}
