/*
 * Builds email-request actions for a project under the fixed action id 13, one per factory. The
 * project form uses the project id as the body. The device form uses
 * HardwareMessage.create(projectId, deviceTargetId) and sets a flag that callers can read back.
 * The template form prefixes "template" before the three ids. The flag travels through the Parcel
 * after the project fields.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;

public final class SendEmailAction extends ProjectServerAction {

    /**
     * Only the project/device constructor sets this to true. The project and template forms leave
     * it false.
     */
    private boolean isDeviceTokenAction = false;

    private SendEmailAction(int projectId) {
        super(projectId, (byte) 13);
        // The body is the id as decimal text, so project 7 gives "7".
        setBody(String.valueOf(projectId));
    }

    private SendEmailAction(int projectId, int deviceTargetId) {
        super(projectId, (byte) 13);
        this.isDeviceTokenAction = true;
        setBody(HardwareMessage.create(projectId, deviceTargetId));
    }

    public static SendEmailAction newEmailProjectTokensAction(int projectId) {
        return new SendEmailAction(projectId);
    }

    public static SendEmailAction newEmailDeviceTokenAction(int projectId, int deviceTargetId) {
        return new SendEmailAction(projectId, deviceTargetId);
    }

    private SendEmailAction(int projectId, int composeTemplateId, int deviceTargetId) {
        super(projectId, (byte) 13);
        // The template form leaves isDeviceTokenAction false even though it names a device.
        setBody(HardwareMessage.create("template", projectId, composeTemplateId, deviceTargetId));
    }

    public static SendEmailAction newEmailTemplateIdAction(int projectId, int composeTemplateId, int deviceTargetId) {
        return new SendEmailAction(projectId, composeTemplateId, deviceTargetId);
    }

    public boolean isDeviceTokenAction() {
        return isDeviceTokenAction;
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    public static final Parcelable.Creator<SendEmailAction> CREATOR = new Parcelable.Creator<SendEmailAction>() {
        @Override
        public SendEmailAction createFromParcel(Parcel in) {
            return new SendEmailAction(in);
        }

        @Override
        public SendEmailAction[] newArray(int size) {
            return new SendEmailAction[size];
        }
    };

    private SendEmailAction(Parcel in) {
        super(in);
        // The flag is stored as an int, 1 for true and anything else for false, and it is read
        // after the ProjectServerAction fields, as written below.
        this.isDeviceTokenAction = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isDeviceTokenAction ? 1 : 0);
    }

}
