/*
 * Builds a retryable server request, byte code 38, that sends a project's settings rather than the
 * whole project. It copies seven settings into a map, turns the map into JSON with the shared Gson
 * instance, and passes that JSON with the project id to HardwareMessage.create, whose result
 * becomes the body.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.util.GsonFactory;

import java.util.HashMap;

/**
 * Save project settings action.
 *
 */
public final class SaveProjectSettingsAction extends RetryProjectServerAction {

    public SaveProjectSettingsAction(Project project) {
        super(project.getId(), (byte) 38);

        // A HashMap has no fixed key order, so the JSON keys may come out in any order; a reader
        // of the body must look them up by name, not position.
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("name", project.getName());
        settings.put("theme", project.getTheme());

        settings.put("isShared", project.isShared());

        settings.put("keepScreenOn", project.isKeepScreenOn());
        settings.put("isAppConnectedOn", project.isAppConnectedOn());

        settings.put("isNotificationsOff", project.isNotificationsOff());

        settings.put("widgetBackgroundOn", project.isWidgetBackgroundOn());

        // Unlike SaveProjectAction, the Project is only read here, so no timestamp on it is
        // changed.
        String body = HardwareMessage.create(project.getId(), GsonFactory.getGson().toJson(settings));
        setBody(body);
    }

    private SaveProjectSettingsAction(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SaveProjectSettingsAction> CREATOR = new Parcelable.Creator<SaveProjectSettingsAction>() {
        @Override
        public SaveProjectSettingsAction createFromParcel(Parcel in) {
            return new SaveProjectSettingsAction(in);
        }

        @Override
        public SaveProjectSettingsAction[] newArray(int size) {
            return new SaveProjectSettingsAction[size];
        }
    };

}
