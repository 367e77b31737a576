/*
 * Builds project-level requests with code 19 that set one named property of a widget to a text
 * value. The constructor is private, so instances come only from the static factories or the
 * Parcel creator. All state lives in the body built by HardwareMessage.create, so parceling is
 * left to the superclass.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class SetWidgetPropertyAction extends ProjectServerAction {
    private SetWidgetPropertyAction(int projectId, int deviceId, String property, String value) {
        super(projectId, (byte) 19);
        setBody(HardwareMessage.create(projectId, deviceId, property, value));
    }

    /**
     * Uses "color" as the property name.
     */
    public static SetWidgetPropertyAction newColorChangeAction(int projectId, int deviceId, int color) {
        return newColorChangeAction(projectId, deviceId, "color", color);
    }

    public static SetWidgetPropertyAction newColorChangeAction(int projectId, int deviceId, String property, int color) {
        // The mask drops the top byte and the rest is printed as six upper-case hex digits, so
        // 0xFF00FF80 becomes "#00FF80" and -1 becomes "#FFFFFF".
        return newPropertyChangeAction(projectId, deviceId, property, String.format("#%06X", (color & 0xFFFFFF)));
    }

    public static SetWidgetPropertyAction newPropertyChangeAction(int projectId, int deviceId, String property, String value) {
        return new SetWidgetPropertyAction(projectId, deviceId, property, value);
    }

    public static final Parcelable.Creator<SetWidgetPropertyAction> CREATOR = new Parcelable.Creator<SetWidgetPropertyAction>() {
        @Override
        public SetWidgetPropertyAction createFromParcel(Parcel source) {
            return new SetWidgetPropertyAction(source);
        }

        @Override
        public SetWidgetPropertyAction[] newArray(int size) {
            return new SetWidgetPropertyAction[size];
        }
    };

    private SetWidgetPropertyAction(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
