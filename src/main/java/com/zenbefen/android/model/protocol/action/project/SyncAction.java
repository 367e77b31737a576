/*
 * Builds a project-scoped server request, byte code 25, for one project, optionally with a pin,
 * and defines equals and hashCode in terms of the superclass plus the project id.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Sync action.
 *
 */
public final class SyncAction extends ProjectServerAction {

    public SyncAction(int id) {
        super(id, (byte) 25);
        setBody(String.valueOf(id));
    }

    /**
     * With a pin the body is the id and pin joined by a hyphen, e.g. id 5 and pin 1234 give
     * "5-1234"; the one-argument constructor gives just "5".
     */
    public SyncAction(int id, int pin) {
        super(id, (byte) 25);
        setBody(id + "-" + pin);
    }

    private SyncAction(Parcel in) {
        super(in);
    }

    /**
     * True only for the exact same class, when the superclass also reports equality and the
     * project ids match; this method itself does not compare the pin.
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

        SyncAction that = (SyncAction) o;

        return getProjectId() == that.getProjectId();
    }

    @Override
    public int hashCode() {
        // Folds in the project id with the usual 31 multiplier, so objects equal under equals get
        // the same hash.
        int result = super.hashCode();
        result = 31 * result + getProjectId();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SyncAction> CREATOR = new Parcelable.Creator<SyncAction>() {
        @Override
        public SyncAction createFromParcel(Parcel in) {
            return new SyncAction(in);
        }

        @Override
        public SyncAction[] newArray(int size) {
            return new SyncAction[size];
        }
    };

}
