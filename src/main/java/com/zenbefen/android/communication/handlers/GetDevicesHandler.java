/*
 * Applies a device list from the server to a cached project. handleMessage parses the JSON body
 * into devices, corrects the status of the device bound to a local BLE or Bluetooth serial
 * transport, replaces the project's device list, saves each device token to preferences, repoints
 * device selectors whose chosen device has no token, and resyncs the online flags of device tiles.
 * Only a GetDevicesAction supplies the project id; without one a plain OK response is returned,
 * otherwise a GetDevicesResponse with the parsed devices. findDeviceWithToken picks the
 * replacement selector target.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.ble.BaseBleTransport;
import com.zenbefen.android.communication.transport.impl.bluetooth.BluetoothSerialTransport;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetDevicesHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction handledAction, CommunicationService context) {
        // The anonymous TypeToken subclass captures ArrayList<Device> so Gson builds a typed list
        // of Device objects.
        Type type = new TypeToken<ArrayList<Device>>() { }.getType();
        ArrayList<Device> devices = GsonFactory.getGson().fromJson(message.getBody(), type);

        // -1 stands for no known project and decides which response type is returned at the end.
        int projectId = -1;
        if (handledAction instanceof GetDevicesAction) {
            projectId = ((GetDevicesAction) handledAction).getProjectId();

            Project project = context.application.getProject(projectId);
            if (project != null) {
                //fake devices updating
                Transport transport = context.getTransport(projectId);
                if (transport instanceof BaseBleTransport) {
                    BaseBleTransport bleTransport = (BaseBleTransport) transport;
                    int targetIndex = bleTransport.getTargetIndex();

                    for (Device device : devices) {
                        if (device.getId() == targetIndex) {
                            // Only an OFFLINE report is overridden, becoming ONLINE while the BLE
                            // link is connected; an ONLINE report is kept. The loop stops at the
                            // first device whose id equals the transport's target index.
                            if (device.getStatus() == Status.OFFLINE) {
                                device.setStatus(bleTransport.isBluetoothConnected() ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }

                } else if (transport instanceof BluetoothSerialTransport) {
                    BluetoothSerialTransport bleTransport = (BluetoothSerialTransport) transport;
                    // Same override for the serial transport, using getTargetId as the device id
                    // and isActive as the link state.
                    int targetIndex = bleTransport.getTargetId();

                    for (Device device : devices) {
                        if (device.getId() == targetIndex) {
                            if (device.getStatus() == Status.OFFLINE) {
                                device.setStatus(bleTransport.isActive() ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                }

                ArrayList<Device> projectDevices = project.getDevices();

                // The project's own list object is cleared and refilled, so any code holding that
                // list sees the new contents.
                projectDevices.clear();
                projectDevices.addAll(devices);

                AppPreferences appPrefs = context.application.cloudService;
                boolean hasNullTokens = false;
                for (Device device : devices) {
                    String token = device.getToken();
                    if (token == null) {
                        hasNullTokens = true;
                    }

                    // Every token is saved, null ones included, keyed by project id and device id.
                    appPrefs.saveDeviceToken(project.getId(), device.getId(), token);
                }

                // Selectors are examined only when at least one device has no token.
                if (hasNullTokens) {
                    List<Widget> deviceSelectors = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);
                    if (deviceSelectors != null) {
                        for (Widget widget : deviceSelectors) {
                            DeviceSelector deviceSelector = (DeviceSelector) widget;

                            String deviceIdStr = deviceSelector.getValue();
                            // The selector value holds a device id as text; an unparsable value
                            // gives -1 and the selector is skipped.
                            int deviceId = NumberParser.parseInt(deviceIdStr, -1);

                            if (deviceId != -1 && project.containsDevice(deviceId)) {
                                // getDevice reads the list just refilled from the server.
                                Device device = project.getDevice(deviceId);
                                if (device.getToken() == null) {
                                    // With devices [3 without token, 5 with token] and selector
                                    // ids [3, 5], a selection of 3 becomes "5" and a
                                    // DeviceSelectorUpdateAction for device 5 is sent.
                                    Device suitableDevice = findDeviceWithToken(devices, deviceSelector.getDeviceIds());
                                    if (suitableDevice != null) {
                                        int id = suitableDevice.getId();

                                        deviceSelector.setValue(String.valueOf(id));

                                        context.sendAction(new DeviceSelectorUpdateAction(
                                                projectId, deviceSelector.getId(), id));
                                    }
                                }
                            }
                        }
                    }
                }

                List<Widget> deviceTilesWidgets = project.getWidgetsByType(WidgetType.DEVICE_TILES);
                if (deviceTilesWidgets != null) {
                    for (Widget widget : deviceTilesWidgets) {
                        DeviceTiles deviceTiles = (DeviceTiles) widget;
                        List<Tile> tiles = deviceTiles.getTiles();
                        for (Tile tile : tiles) {
                            int deviceId = tile.getDeviceId();
                            // Tiles pointing at a device absent from the new list are forced
                            // offline.
                            if (!project.containsDevice(deviceId)) {
                                if (tile.isOnline()) {
                                    tile.setOnline(false);
                                }
                                continue;
                            }

                            Device device = project.getDevice(deviceId);
                            boolean online = device.getStatus() == Status.ONLINE;
                            // The setter is called only when the flag actually changes.
                            if (tile.isOnline() != online) {
                                tile.setOnline(online);
                            }
                        }
                    }
                }

            }
        }

        if (-1 == projectId) {
            return new ServerResponse(message.getMessageId(), ServerResponse.OK);
        } else {
            GetDevicesResponse getDevicesResponse = new GetDevicesResponse(message.getMessageId(), ServerResponse.OK, devices);
            getDevicesResponse.setProjectId(projectId);
            return getDevicesResponse;
        }
    }

    /**
     * Returns the first device in list order that has a non-null token and an id contained in
     * deviceIds, or null if none does.
     */
    private static Device findDeviceWithToken(ArrayList<Device> devices, ArrayList<Integer> deviceIds) {
        for (Device device : devices) {
            if (device.getToken() != null && deviceIds.contains(device.getId())) {
                return device;
            }
        }
        return null;
    }

}
