/*
 * Builds a project-level request with code 20 that sets which device a device selector points to,
 * expressed as an update of a virtual pin. The selector id and device id are kept as fields so
 * they can be read back without parsing the body, and both are parceled after the superclass
 * state.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class DeviceSelectorUpdateAction extends ProjectServerAction {
    private int deviceSelectorId;
    private int deviceId;

    public DeviceSelectorUpdateAction(int projectId, int deviceSelectorId, int deviceId) {
        super(projectId, (byte) 20);
        this.deviceSelectorId = deviceSelectorId;
        this.deviceId = deviceId;

        // The selector id serves as the virtual pin index and the device id is sent as its decimal
        // text, so selector 5 choosing device 12 yields an update of virtual pin 5 with value
        // "12".
        ActionBodyBuilder internal = new ActionBodyBuilder();
        internal
                .projectId(projectId)
                .pinType(PinType.VIRTUAL).update().pinIndex(deviceSelectorId)
                .value(String.valueOf(deviceId));

        setBody(internal.build());
    }

    public int getDeviceSelectorId() {
        return deviceSelectorId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public static final Parcelable.Creator<DeviceSelectorUpdateAction> CREATOR = new Parcelable.Creator<DeviceSelectorUpdateAction>() {
        @Override
        public DeviceSelectorUpdateAction createFromParcel(Parcel source) {
            return new DeviceSelectorUpdateAction(source);
        }

        @Override
        public DeviceSelectorUpdateAction[] newArray(int size) {
            return new DeviceSelectorUpdateAction[size];
        }
    };

    /**
     * Reads the selector id and then the device id, the same order writeToParcel writes them.
     */
    private DeviceSelectorUpdateAction(Parcel source) {
        super(source);
        this.deviceSelectorId = source.readInt();
        this.deviceId = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deviceSelectorId);
        dest.writeInt(deviceId);
    }
}
