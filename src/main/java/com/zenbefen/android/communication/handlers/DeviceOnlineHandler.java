/*
 * Handles a server notice that a hardware device came online, mirroring the offline flow. The body
 * gives a project id and an optional device id; when the cached project contains that device, it
 * is marked online with a connect time, a fresh device list is requested, and matching tiles in
 * device-tiles widgets are set online. A DeviceOnlineResponse with both ids is returned then,
 * otherwise a plain OK response.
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
import com.zenbefen.android.model.protocol.response.DeviceOnlineResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

final class DeviceOnlineHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        String body = message.getBody();
        if (!TextUtils.isEmpty(body)) {
            String[] targetPair = HardwareMessage.getTargetPair(body);

            // An unparsable project id becomes -1 and is looked up like any other id; only a found
            // project goes further.
            int projectId = NumberParser.parseInt(targetPair[0], -1);
            int deviceId = 0;
            // The device id is read only when the target has exactly two parts; with one part, or
            // more than two, it stays 0.
            if (targetPair.length == 2) {
                deviceId = NumberParser.parseInt(targetPair[1], 0);
            }

            Project project = context.application.getProject(projectId);
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                device.setStatus(Status.ONLINE);
                // The connect time is wall-clock milliseconds.
                device.setConnectTime(System.currentTimeMillis());

                // Requests the full device list so GetDevicesHandler can reconcile all statuses
                // and tiles.
                context.sendAction(new GetDevicesAction(projectId));

                List<Widget> tilesWidgets = project.getWidgetsByType(WidgetType.DEVICE_TILES);
                if (tilesWidgets != null) {
                    for (Widget widget : tilesWidgets) {
                        // Each widget returned for DEVICE_TILES is cast to DeviceTiles.
                        DeviceTiles deviceTiles = (DeviceTiles) widget;
                        Tile tile = deviceTiles.getTileByDeviceId(deviceId);
                        if (tile != null) {
                            tile.setOnline(true);
                        }
                    }
                }

                return new DeviceOnlineResponse(message.getMessageId(), ServerResponse.OK, projectId, deviceId);
            }
        }

        // Fallback for an empty body, an unknown project or a missing device; besides the message
        // id and OK it carries the message's action id.
        return new ServerResponse(message.getMessageId(), ServerResponse.OK, message.getActionId());
    }

}
