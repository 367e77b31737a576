/*
 * Handles a server notice that a hardware device went offline. The body names a target as a
 * project id and an optional device id; when the cached project contains that device, its status
 * and disconnect time are set, a fresh device list is requested, and each device-tiles widget
 * marks its tile for that device offline. A DeviceOfflineResponse with both ids is returned in
 * that case, otherwise a plain OK response.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.response.DeviceOfflineResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

class DeviceOfflineHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        String body = message.getBody();
        if (!TextUtils.isEmpty(body)) {
            // getTargetPair splits the body into project and device parts; the first element is
            // always read, the second only when present.
            String[] targetPair = HardwareMessage.getTargetPair(body);
            int projectId = NumberParser.parseInt(targetPair[0]);

            // Without a device part, device id 0 is used, so a body naming only a project targets
            // device 0.
            int deviceId = 0;
            if (targetPair.length > 1) {
                // A device part that does not parse also falls back to 0.
                deviceId = NumberParser.parseInt(targetPair[1], 0);
            }

            Project project = context.application.getProject(projectId);
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                device.setStatus(Status.OFFLINE);
                device.setDisconnectTime(System.currentTimeMillis());

                // Asks the server for the whole device list; GetDevicesHandler then reconciles
                // statuses and tiles with its reply.
                context.sendAction(new GetDevicesAction(projectId));

                List<Widget> tilesWidgets = project.getWidgetsByType(WidgetType.DEVICE_TILES);
                if (tilesWidgets != null) {
                    for (Widget widget : tilesWidgets) {
                        // Each widget returned for DEVICE_TILES is cast to DeviceTiles.
                        DeviceTiles deviceTiles = (DeviceTiles) widget;
                        Tile tile = deviceTiles.getTileByDeviceId(deviceId);
                        if (tile != null) {
                            tile.setOnline(false);
                        }
                    }
                }

                return new DeviceOfflineResponse(message.getMessageId(), ServerResponse.OK, projectId, deviceId);
            }
        }

        // Fallback for an empty body, an unknown project or a device the project lacks; it carries
        // only the message id and OK.
        return new ServerResponse(message.getMessageId(), ServerResponse.OK);
    }
}
