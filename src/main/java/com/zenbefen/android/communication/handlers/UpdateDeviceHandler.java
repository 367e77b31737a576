/*
 * Applies a device update from the server to the matching device already held in the project, and
 * returns an UpdateDeviceResponse carrying the parsed device. The local update happens only when
 * the action is a ProjectServerAction whose project is loaded and the body parses to a device
 * whose id is found in that project. Otherwise the response is still returned, just without local
 * changes.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.UpdateDeviceResponse;
import com.zenbefen.android.util.GsonFactory;

class UpdateDeviceHandler extends HandlerRegistry.BaseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService target) {
        Device device = GsonFactory.getGson().fromJson(msg.getBody(), Device.class);

        UpdateDeviceResponse response = new UpdateDeviceResponse(msg.getMessageId(), ServerResponse.OK, device);

        if (action instanceof ProjectServerAction) {
            int projectId = ((ProjectServerAction) action).getProjectId();
            response.setProjectId(projectId);

            Project project = target.application.getProject(projectId);

            if (project != null && device != null) {
                Device myDevice = null;
                try {
                    // getDevice can throw IllegalArgumentException, and that case is handled the
                    // same as finding no matching device.
                    myDevice = project.getDevice(device.getId());
                } catch (IllegalArgumentException ex) {
                    //ignore exception
                }

                if (myDevice != null) {
                    myDevice.setToken(device.getToken());
                    myDevice.setStatus(device.getStatus());
                    myDevice.setDisconnectTime(device.getDisconnectTime());
                    myDevice.setConnectTime(device.getConnectTime());

                    // Incoming hardware info is applied in one of three ways. A null value clears
                    // the local info, a local null adopts the incoming object, and otherwise copy
                    // is called on the existing local object, which stays the same instance.
                    Device.HardwareInfo newHardwareInfo = device.getHardwareInfo();
                    if (newHardwareInfo != null) {
                        if (myDevice.getHardwareInfo() != null) {
                            myDevice.getHardwareInfo().copy(newHardwareInfo);
                        } else {
                            myDevice.setHardwareInfo(newHardwareInfo);
                        }
                    } else {
                        myDevice.setHardwareInfo(null);
                    }
                }
            }

        }

        return response;
    }
}
