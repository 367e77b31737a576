/*
 * Value key that identifies a pin read or write by project, device, pin index and pin type. equals
 * and hashCode use the same four fields, so a read and a write on the same pin give equal keys in
 * hash maps.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;

public class FastActionKey {

    private int projectId;
    private int deviceId;
    private int pinIndex;
    private PinType pinType;

    /**
     * Keys from writes can only be built inside this package. Keys from reads can be built
     * anywhere.
     */
    FastActionKey(WriteValueAction action) {
        this(action.getProjectId(),
             action.getDeviceId(),
             action.getPinIndex(),
             action.getPinType());
    }

    public FastActionKey(ReadValueAction action) {
        this(action.getProjectId(),
             action.getDeviceId(),
             action.getPinIndex(),
             action.getPinType());
    }

    private FastActionKey(int projectId, int deviceId, int pinIndex, PinType pinType) {
        this.projectId = projectId;
        this.deviceId = deviceId;
        this.pinIndex = pinIndex;
        this.pinType = pinType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact classes are compared, so an instance of a subclass never equals a
        // FastActionKey.
        if (o == null || getClass() != o.getClass()) return false;

        FastActionKey that = (FastActionKey) o;

        if (projectId != that.projectId) {
            return false;
        }
        if (deviceId != that.deviceId) {
            return false;
        }
        if (pinIndex != that.pinIndex) {
            return false;
        }
        return pinType == that.pinType;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the four fields. Example: project 1, device 2, pin 3
        // and null type give 1, then 33, then 1026, then 31806.
        int result = projectId;
        result = 31 * result + deviceId;
        result = 31 * result + pinIndex;
        result = 31 * result + (pinType != null ? pinType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FastActionKey{"
                + "projectId=" + projectId
                + ", deviceId=" + deviceId
                + ", pinIndex=" + pinIndex
                + ", pinType=" + pinType
                + '}';
    }
}
