/*
 * Builds a server request whose body is the Gson JSON form of an App, sent under command code 55
 * through ServerAction. The class adds no fields, so the parcel constructor and CREATOR rebuild it
 * entirely from superclass state.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.util.GsonFactory;

public class CreateAppAction extends ServerAction {

    public CreateAppAction(App app) {
        super((byte) 55);
        // toJson returns a String snapshot, so changes made to app after construction are not part
        // of the body.
        this.setBody(GsonFactory.getGson().toJson(app));
    }

    /* internal */
    private CreateAppAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateAppAction> CREATOR = new Parcelable.Creator<CreateAppAction>() {
        @Override
        public CreateAppAction createFromParcel(Parcel source) {
            return new CreateAppAction(source);
        }

        @Override
        public CreateAppAction[] newArray(int size) {
            return new CreateAppAction[size];
        }
    };

}
