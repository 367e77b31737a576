package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.ServerAction;

import java.util.List;

/**
 * Widget that keeps a list of devices of the project (selectors, tiles).
 */
public interface DeviceConnectedWidget {

    boolean isDeviceRemovalAllowed();

    boolean isDeviceConnected(int deviceId);

    void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> actions);

    void removeNotExistingDevices(List<Device> devices, int projectId, List<ServerAction> actions);
}
