/*
 * Gives the dashboard a lifecycle helper that, for an active project, enables the children of
 * every video widget view on resume and disables them on pause. Videos are switched off while the
 * screen is paused and back on when it returns. A static helper checks whether a string is a valid
 * http, https or rtsp URL.
 */
package com.zenbefen.android.communication.action.widget.handler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;

import org.apache.commons.validator.routines.UrlValidator;

import java.util.List;

public final class VideoWidgetHandler extends WidgetHelper {

    @Override
    public WidgetHelperBase getHelper() {
        // Each call builds a new helper object; the project and dashboard come from its host.
        return new WidgetHelperBase() {
            @Override
            public void onResume(Context context) {
                Project project = host.getProject();
                // Nothing happens when there is no project or it is not active.
                if (project != null && project.isActive()) {
                    DashboardLayout dashboard = host.getDashboard();
                    List<Widget> videoWidgets = project.getWidgetsByType(WidgetType.VIDEO);
                    // A null list means there are no video widgets to switch.
                    if (videoWidgets != null) {
                        WidgetAdapter adapter = dashboard.getWidgetAdapter(WidgetType.VIDEO);
                        for (Widget videoWidget : videoWidgets) {
                            View view = dashboard.findWidgetView(videoWidget);
                            // A video widget with no view on the dashboard is skipped.
                            if (view != null) {
                                adapter.setChildrenEnabled(view, project, videoWidget, true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPause(Context context) {
                Project project = host.getProject();
                if (project != null && project.isActive()) {
                    DashboardLayout dashboard = host.getDashboard();
                    List<Widget> videoWidgets = project.getWidgetsByType(WidgetType.VIDEO);
                    if (videoWidgets != null) {
                        WidgetAdapter adapter = dashboard.getWidgetAdapter(WidgetType.VIDEO);
                        for (Widget videoWidget : videoWidgets) {
                            View view = dashboard.findWidgetView(videoWidget);
                            if (view != null) {
                                adapter.setChildrenEnabled(view, project, videoWidget, false);
                            }
                        }
                    }
                }
            }

            // Creation and destruction need no work for video widgets.
            @Override
            public void onCreate(Context context, Bundle savedInstanceState) {
            }

            @Override
            public void onDestroy(Context context) {
            }
        };
    }

    public static boolean isStreamUrl(String streamUrl) {
        final String[] schemas = {"http", "https", "rtsp"};
        UrlValidator urlValidator = new UrlValidator(schemas);
        return urlValidator.isValid(streamUrl);
    }
}
