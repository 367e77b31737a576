/*
 * Builds a project-scoped server request, byte code 59, whose body is the caller's message text
 * wrapped with the project id by HardwareMessage.create; it is Parcelable through superclass state
 * only.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Export project action.
 *
 */
public final class SendExportViaEmailAction extends ProjectServerAction {

    /**
     * bodyMessage is passed through as given, with no escaping or checks here, so an empty or null
     * message reaches HardwareMessage.create unchanged.
     */
    public SendExportViaEmailAction(int projectId, String bodyMessage) {
        super(projectId, (byte) 59);

        String body = HardwareMessage.create(projectId, bodyMessage);
        setBody(body);
    }

    private SendExportViaEmailAction(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing extra to write, as the class adds no fields.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SendExportViaEmailAction> CREATOR = new Parcelable.Creator<SendExportViaEmailAction>() {
        @Override
        public SendExportViaEmailAction createFromParcel(Parcel in) {
            return new SendExportViaEmailAction(in);
        }

        @Override
        public SendExportViaEmailAction[] newArray(int size) {
            return new SendExportViaEmailAction[size];
        }
    };

}
