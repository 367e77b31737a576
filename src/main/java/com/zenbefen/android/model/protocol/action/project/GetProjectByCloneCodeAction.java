/*
 * Looks up a project by its clone code under command code 63. It extends plain ServerAction, so no
 * project id is attached. The body is made by HardwareMessage.create from a two-element array
 * holding the clone code followed by the literal "new".
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class GetProjectByCloneCodeAction extends ServerAction {

    public GetProjectByCloneCodeAction(String cloneCode) {
        super((byte) 63);
        // Element order is fixed: the clone code first, then "new".
        setBody(HardwareMessage.create(new String[]{cloneCode, "new"}));
    }

    /* internal */
    private GetProjectByCloneCodeAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProjectByCloneCodeAction> CREATOR = new Parcelable.Creator<GetProjectByCloneCodeAction>() {
        @Override
        public GetProjectByCloneCodeAction createFromParcel(Parcel source) {
            return new GetProjectByCloneCodeAction(source);
        }

        @Override
        public GetProjectByCloneCodeAction[] newArray(int size) {
            return new GetProjectByCloneCodeAction[size];
        }
    };

}
