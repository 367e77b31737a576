package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;

import java.util.List;

/**
 * Widget bound to one target: a device id (below 100000), a tag id (100000..199999) or a device
 * selector id (200000 and up). The key is "deviceId" in the profile JSON.
 */
public abstract class TargetWidget extends Widget {

    private int deviceId;

    public TargetWidget(WidgetType type) {
        super(type);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof TargetWidget) {
            this.deviceId = ((TargetWidget) src).deviceId;
        }
    }

    /**
     * Sets the defaults that depend on the board of the target.
     */
    public abstract void initTargetModel(HardwareModel hardwareModel);

    /**
     * Adapts the widget to a new board of its target; true when something changed and the widget
     * must be sent to the server again.
     */
    public abstract boolean onTargetModelChanged(HardwareModel oldHardwareModel, HardwareModel newHardwareModel);

    /**
     * The device selector this widget targets now points at deviceId: the values shown belong
     * to the previous device, so they are dropped until the new device's values arrive.
     */
    public void onSelectorTargetChanged(int deviceId, int projectId, List<ServerAction> actions) {
        clear();
    }

    public int getTargetId() {
        return deviceId;
    }

    public void setTargetId(int targetId) {
        this.deviceId = targetId;
    }

    @Override
    public String toString() {
        return super.toString() + " TargetWidget{deviceId=" + deviceId + '}';
    }
}
