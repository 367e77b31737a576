package com.zenbefen.android.model;

import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.Status;

import java.util.List;

/**
 * A device of a project: its board, connection, auth token, connection status and times. Field
 * names are the profile JSON keys. Devices are equal when their ids are.
 */
public class Device {

    private int id;
    private String name;
    private String boardType;
    private String vendor;
    private String token;
    private ConnectionType connectionType;
    private Status status = Status.OFFLINE;
    private long disconnectTime;
    private long connectTime;
    private long lastUpdateTime;
    private String iconName;
    private boolean isUserIcon;
    private HardwareInfo hardwareInfo;

    public Device() {
    }

    public Device(int id, String name, String boardType) {
        this.id = id;
        this.name = name;
        this.boardType = boardType;
    }

    /**
     * The device with this id in the list, or null.
     */
    public static Device find(List<Device> devices, int deviceId) {
        if (devices == null) {
            return null;
        }
        for (Device device : devices) {
            if (device.getId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    public boolean isConnected() {
        return status == Status.ONLINE;
    }

    /**
     * With everConnected set, a device that has been online before (it has a connect time) counts
     * as connected too, for example a provisioned device that is offline now.
     */
    public boolean isConnected(boolean everConnected) {
        return isConnected() || (everConnected && connectTime > 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    /**
     * When the device was last heard of: the last update the server reported, else the
     * disconnect time.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime > 0 ? lastUpdateTime : disconnectTime;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isUserIcon() {
        return isUserIcon;
    }

    public void setUserIcon(boolean userIcon) {
        isUserIcon = userIcon;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((Device) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Device{" + "id=" + id + ", name='" + name + '\'' + ", boardType='" + boardType + '\''
                + ", connectionType=" + connectionType + ", status=" + status + '}';
    }

    /**
     * What the device reported about its firmware when it connected.
     */
    public static class HardwareInfo {

        public String version;
        public String zenbefenVersion;
        public String boardType;
        public String cpuType;
        public String connectionType;
        public String build;
        public int heartbeatInterval;

        public void copy(HardwareInfo src) {
            this.version = src.version;
            this.zenbefenVersion = src.zenbefenVersion;
            this.boardType = src.boardType;
            this.cpuType = src.cpuType;
            this.connectionType = src.connectionType;
            this.build = src.build;
            this.heartbeatInterval = src.heartbeatInterval;
        }
    }
}
