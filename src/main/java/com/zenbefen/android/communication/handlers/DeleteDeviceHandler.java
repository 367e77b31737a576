/*
 * Clears a deleted device out of local project state. handleAction walks every widget of the
 * project, lets each widget bound to the device react, broadcasts the changed widget ids to the
 * UI, strips the device from tags and then sends any follow-up server actions in one batch. If the
 * project is not cached nothing changes; it returns true either way.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Intent;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.Widget;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class DeleteDeviceHandler extends ResponseHandler {

    @Override
    public boolean handleAction(ServerAction action, CommunicationService context) {
        // The cast assumes this handler only receives DeleteDeviceAction; another action type
        // throws ClassCastException.
        DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) action;
        int projectId = deleteDeviceAction.getProjectId();
        int deviceId = deleteDeviceAction.getDeviceId();

        Project project = context.application.getProject(projectId);
        if (project != null) {
            List<Widget> widgets = project.getAllWidgets();

            // Created lazily, so it stays null when no widget references the device and nothing is
            // sent at the end.
            ArrayList<ServerAction> actions = null;
            LinkedList<Integer> deviceConnectedWidgetIds = new LinkedList<Integer>();
            for (Widget widget : widgets) {
                if (widget instanceof DeviceConnectedWidget) {
                    DeviceConnectedWidget deviceConnectedWidget = (DeviceConnectedWidget) widget;

                    if (deviceConnectedWidget.isDeviceConnected(deviceId)) {
                        if (actions == null) {
                            actions = new ArrayList<ServerAction>();
                        }

                        // The widget updates itself and may append server actions to the shared
                        // list; its id is recorded for the UI refresh.
                        deviceConnectedWidget.onDeviceRemoved(deviceId, projectId, actions);
                        deviceConnectedWidgetIds.add(widget.getId());
                    }
                }
            }

            if (!deviceConnectedWidgetIds.isEmpty()) {
                Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                // The extra is an int array: the boxed list is copied to Integer[] and then
                // unboxed, so recorded ids 4 and 9 become {4, 9}.
                intent.putExtra("widgetsIds", ArrayUtils.toPrimitive(deviceConnectedWidgetIds.toArray(new Integer[deviceConnectedWidgetIds.size()])));
                context.sendBroadcast(intent);
            }

            // Tags are edited in place on the project's own Tag objects.
            List<Tag> tags = project.getTagsByDeviceId(deviceId);
            for (Tag tag : tags) {
                tag.removeDeviceId(deviceId);
            }

            // Actions go out last, in one call, after every widget has had its turn.
            if (actions != null && !actions.isEmpty()) {
                context.sendActions(actions);
            }
        }

        return true;
    }
}
