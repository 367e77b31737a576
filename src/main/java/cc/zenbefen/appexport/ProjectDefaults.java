package cc.zenbefen.appexport;

import android.content.Context;
import android.content.res.Resources;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.model.Project;

/**
 * Settings a project gets the first time this app adds it (see App.addProject).
 */
final class ProjectDefaults {

    private ProjectDefaults() {
    }

    static void apply(Context context, Project project) {
        Resources resources = context.getResources();
        // The app's own widget background (custom_widget_background) is shown behind the widgets.
        project.setWidgetBackgroundOn(resources.getBoolean(R.bool.custom_widget_background));
        project.setNotificationsOff(false);
        project.setAppConnectedOn(false);
    }
}
