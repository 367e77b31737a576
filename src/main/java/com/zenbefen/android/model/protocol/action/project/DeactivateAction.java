/*
 * Deactivates a project by sending its id as a decimal string under command code 8. It also
 * carries an optional tag string that is set after construction through setTag and parceled after
 * the superclass fields.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class DeactivateAction extends ProjectServerAction {

    public static final String EXIT = "exit";

    /**
     * Null until setTag is called. Null is carried through parceling because Parcel string methods
     * accept it.
     */
    private String tag;

    public DeactivateAction(int projectId) {
        super(projectId, (byte) 8);

        setBody(String.valueOf(projectId));
    }

    /* internal */
    protected DeactivateAction(Parcel in) {
        super(in);

        // Read after super(in) to mirror the order in writeToParcel.
        this.tag = in.readString();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public static final Parcelable.Creator<DeactivateAction> CREATOR = new Parcelable.Creator<DeactivateAction>() {
        @Override
        public DeactivateAction createFromParcel(Parcel source) {
            return new DeactivateAction(source);
        }

        @Override
        public DeactivateAction[] newArray(int size) {
            return new DeactivateAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Written last so it lines up with readString in the parcel constructor.
        out.writeString(tag);
    }

}
