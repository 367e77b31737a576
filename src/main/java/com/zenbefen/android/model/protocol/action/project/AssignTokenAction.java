/*
 * Saves a token read from a QR code to a project under command code 39. The QR code goes into the
 * body together with the project id through HardwareMessage.create and is also kept as a field.
 * That field is parceled after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Save token with QR code to project.
 */

public final class AssignTokenAction extends ProjectServerAction {

    /**
     * A null value survives parceling, since Parcel.writeString and readString carry null through.
     */
    private String qrCode;

    public AssignTokenAction(int projectId, String qrCode) {
        super(projectId, (byte) 39);

        setBody(HardwareMessage.create(projectId, qrCode));
        this.qrCode = qrCode;
    }

    /* internal */
    private AssignTokenAction(Parcel in) {
        super(in);
        // Read after super(in), matching the write order in writeToParcel.
        this.qrCode = in.readString();
    }

    public String getQrCode() {
        return qrCode;
    }

    public static final Parcelable.Creator<AssignTokenAction> CREATOR = new Parcelable.Creator<AssignTokenAction>() {
        @Override
        public AssignTokenAction createFromParcel(Parcel source) {
            return new AssignTokenAction(source);
        }

        @Override
        public AssignTokenAction[] newArray(int size) {
            return new AssignTokenAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must follow the super call so the parcel constructor reads superclass fields and then
        // this string.
        out.writeString(qrCode);
    }

}
