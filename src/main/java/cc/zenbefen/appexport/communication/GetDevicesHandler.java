/*
 * Reads a device list from the JSON body of an incoming message and, when the action is a
 * GetDevicesAction for a project the application knows, prunes and reconciles that list before
 * storing it on the project. Devices bound to no widget are checked against the device tiles by
 * TileDeviceChecker, and unused ones are dropped and deleted in the cloud. An offline Bluetooth
 * target device takes its status from the local transport, then the list replaces the project's
 * devices and every token is saved. Device selectors that point at a tokenless device are moved to
 * a device with a token, and tile online flags follow device status. The reply carries the list
 * and project id, or is a bare OK when the project id is still -1.
 */
package cc.zenbefen.appexport.communication;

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
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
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
import java.util.Iterator;
import java.util.List;

public class GetDevicesHandler extends com.zenbefen.android.communication.handlers.GetDevicesHandler {

    /**
     * Returns the first device, in list order, that has a non-null token and whose id is in the
     * given ids, or null if none matches. For example, devices [5 without token, 7 with token, 9
     * with token] and ids [9, 7] give 7, because the device list order decides and not the id
     * order.
     */
    private static Device findDeviceWithToken(ArrayList<Device> deviceList, ArrayList<Integer> integers) {
        for (Device device : deviceList) {
            if (device.getToken() != null && integers.contains(device.getId())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public ServerResponse handleMessage(MessageBase message, ServerAction action, CommunicationService service) {
        //noinspection unchecked
        Type type = new TypeToken<ArrayList<Device>>() {
        }.getType();
        // The TypeToken keeps the generic element type, which erasure would otherwise lose, so
        // Gson builds Device objects rather than maps.
        ArrayList<Device> deviceList = GsonFactory.getGson().fromJson(message.getBody(), type);

        // -1 means no project id was taken from the action; the check at the end uses it to choose
        // a bare OK reply.
        int projectId = -1;

        if (action instanceof GetDevicesAction) {
            projectId = ((GetDevicesAction) action).getProjectId();

            Project project = service.application.getProject(projectId);
            if (project != null) {

                //START app specific code
                //remove devices not bound to widgets and tiles
                Iterator<Device> iterator = deviceList.iterator();
                // One checker serves every device. For a device it keeps, it may add the device to
                // its stored tile template and send update and widget-fetch actions.
                TileDeviceChecker tileDeviceChecker = new TileDeviceChecker();
                while (iterator.hasNext()) {
                    Device device = iterator.next();
                    // Only devices that no widget uses go through the tile check; a device bound
                    // to any widget is kept.
                    if (!project.hasWidgetsByDeviceId(device.getId())) {
                        //Check if device used in tiles.
                        //In case device is from device tiles, we make sure we have device-template mapping
                        boolean shouldDelete = tileDeviceChecker.isUnusedInTiles(service, project, device);
                        if (shouldDelete) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException and drops the device from both the
                            // reply and the list stored on the project below.
                            iterator.remove();
                            //delete from cloud
                            service.sendAction(new DeleteDeviceAction(projectId, device.getId()));
                        }
                    }
                }
                //END app specific code

                //an offline target device of a bluetooth transport takes its status from the local connection
                Transport transport = service.getTransport(projectId);
                // Only the device whose id equals the transport's target index is touched, and
                // only when it is OFFLINE. It becomes ONLINE if Bluetooth is connected, so a
                // device the cloud reports ONLINE is never downgraded here. The loop stops at the
                // first match.
                if (transport instanceof BaseBleTransport) {
                    BaseBleTransport bleTransport = (BaseBleTransport) transport;
                    int targetIndex = bleTransport.getTargetIndex();
                    for (Device device : deviceList) {
                        if (device.getId() == targetIndex) {
                            if (device.getStatus() == Status.OFFLINE) {
                                device.setStatus(bleTransport.isBluetoothConnected() ? Status.ONLINE : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                } else if (transport instanceof BluetoothSerialTransport) {
                    // Same rule as the BLE branch, with the target id and isActive() deciding
                    // whether an OFFLINE device becomes ONLINE.
                    BluetoothSerialTransport serialTransport = (BluetoothSerialTransport) transport;
                    int targetIndex = serialTransport.getTargetId();
                    for (Device device : deviceList) {
                        if (device.getId() == targetIndex) {
                            if (device.getStatus() == Status.OFFLINE) {
                                device.setStatus(serialTransport.isActive()
                                        ? Status.ONLINE
                                        : Status.OFFLINE);
                            }
                            break;
                        }
                    }
                }

                // Runs after pruning and status changes, so the project's devices match the reply;
                // the selector and tile steps below read devices back through the project.
                ArrayList<Device> devices = project.getDevices();
                devices.clear();
                devices.addAll(deviceList);

                //save
                AppPreferences appPreferences = service.application.cloudService;
                // Null tokens are saved too. The flag records whether any token was null, and only
                // then does the selector repair below run.
                boolean isSomeTokenMissing = false;
                for (Device device : deviceList) {
                    String deviceToken = device.getToken();
                    if (deviceToken == null) {
                        isSomeTokenMissing = true;
                    }
                    appPreferences.saveDeviceToken(project.getId(), device.getId(), deviceToken);
                }

                //point device selectors whose selected device lacks a token to a device with one
                if (isSomeTokenMissing) { //some device token is missing
                    List<Widget> widgets = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);
                    if (widgets != null) {
                        for (Widget widget : widgets) {
                            DeviceSelector deviceSelector = (DeviceSelector) widget;

                            // A value that does not parse gives -1, and that selector is skipped;
                            // "12" gives device 12.
                            int selectedDeviceId = NumberParser.parseInt(deviceSelector.getValue(), -1);
                            if (selectedDeviceId != -1 && project.containsDevice(selectedDeviceId)) {
                                Device device = project.getDevice(selectedDeviceId);
                                //check if device has token
                                if (device.getToken() == null) {
                                    //we need to find in widget ids device with token
                                    device = findDeviceWithToken(deviceList, deviceSelector.getDeviceIds());
                                    // With no tokened candidate among the selector's device ids,
                                    // the selector keeps its tokenless device.
                                    if (device != null) {
                                        selectedDeviceId = device.getId();
                                        // Example: a selector on device 4, which has no token,
                                        // with device ids [4, 6] where 6 has a token, gets the
                                        // value "6". The cloud receives the same change as a
                                        // DeviceSelectorUpdateAction.
                                        deviceSelector.setValue(String.valueOf(selectedDeviceId));
                                        service.sendAction(new DeviceSelectorUpdateAction(projectId, deviceSelector.getId(), selectedDeviceId));
                                    }
                                }
                            }
                        }
                    }
                }

                // A tile whose device is no longer in the project is forced offline. Otherwise its
                // flag mirrors whether the device status is ONLINE, and the setter runs only when
                // the value differs.
                List<Widget> deviceTileList = project.getWidgetsByType(WidgetType.DEVICE_TILES);
                if (deviceTileList != null) {
                    for (Widget widget : deviceTileList) {
                        DeviceTiles deviceTiles = (DeviceTiles) widget;
                        List<Tile> tiles = deviceTiles.getTiles();
                        for (Tile tile : tiles) {
                            int deviceId = tile.getDeviceId();
                            if (!project.containsDevice(deviceId)) {
                                if (tile.isOnline()) {
                                    tile.setOnline(false);
                                }
                            } else {
                                Device device = project.getDevice(deviceId);
                                boolean isOnline = device.getStatus() == Status.ONLINE;
                                if (tile.isOnline() != isOnline) {
                                    tile.setOnline(isOnline);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when the action was not a GetDevicesAction or its project id was -1; this reply
        // has no device list.
        if (-1 == projectId) {
            return new ServerResponse(message.getMessageId(), ServerResponse.OK);
        }

        // If the project lookup failed, the list goes back unpruned and without the status
        // changes.
        GetDevicesResponse response = new GetDevicesResponse(message.getMessageId(), ServerResponse.OK, deviceList);
        response.setProjectId(projectId);
        return response;
    }

}
