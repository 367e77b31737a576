/*
 * Holds a device tile's link to one device and one template, plus its pin settings, which
 * serialize under the key "pin". Equality and hashing use only the device id and template id, so
 * two tiles with the same pair are equal whatever their pin or online state. onTargetModelChange
 * copies a hardware model's min and max onto the pin when they differ.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.google.gson.annotations.SerializedName;

public class Tile {

    /**
     * Transient, so it is never serialized and a deserialized or copied tile starts offline.
     */
    private transient boolean online;
    private int deviceId;
    private int templateId;

    @SerializedName(value = "pin")
    private SplitPin splitPin = new SplitPin();

    public Tile() {
    }

    /**
     * The second argument is stored as the template id.
     */
    public Tile(int deviceId, int copyId) {
        this.deviceId = deviceId;
        this.templateId = copyId;
    }

    public Tile(Tile copy) {
        this.deviceId = copy.deviceId;
        this.templateId = copy.templateId;

        // Gives the copy its own SplitPin, so editing one tile's pin does not touch the other; a
        // null pin stays null.
        this.splitPin = copy.splitPin == null ? null : new SplitPin(copy.splitPin);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    /**
     * Returns true only when it had to change the pin. Example: pin 0..255 with a model giving 0
     * and 1023 sets max to 1023 and returns true. Float.compare treats NaN as equal to NaN.
     * splitPin must be non-null here.
     */
    public boolean onTargetModelChange(HardwareModel hardwareModel) {
        if (Float.compare(splitPin.getMin(), hardwareModel.getArMin()) != 0
                || Float.compare(splitPin.getMax(), hardwareModel.getArMax()) != 0) {
            this.splitPin.setMin(hardwareModel.getArMin());
            this.splitPin.setMax(hardwareModel.getArMax());

            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tile tile = (Tile) o;

        if (deviceId != tile.deviceId) return false;
        return templateId == tile.templateId;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal tiles hash alike.
        int result = deviceId;
        result = 31 * result + templateId;
        return result;
    }

}
