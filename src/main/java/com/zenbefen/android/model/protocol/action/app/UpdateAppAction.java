/*
 * Serializes an App to JSON with the shared Gson instance and stores it as the body of a
 * ServerAction with command code 56. No fields are added, so the parcel constructor only
 * delegates.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.util.GsonFactory;

public class UpdateAppAction extends ServerAction {

    public UpdateAppAction(App app) {
        super((byte) 56);
        // The body is a String snapshot, so later edits to app are not sent.
        this.setBody(GsonFactory.getGson().toJson(app));
    }

    /* internal */
    private UpdateAppAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UpdateAppAction> CREATOR = new Parcelable.Creator<UpdateAppAction>() {
        @Override
        public UpdateAppAction createFromParcel(Parcel source) {
            return new UpdateAppAction(source);
        }

        @Override
        public UpdateAppAction[] newArray(int size) {
            return new UpdateAppAction[size];
        }
    };

}
