package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;

import java.util.List;

/**
 * Widget bound to several targets at once, each with its own pins.
 */
public abstract class MultiTargetWidget extends Widget {

    /**
     * The target of the widget as a whole (a tile's device when it sits in device tiles); -1
     * when its parts carry their own targets. The key is "deviceId" in the profile JSON.
     */
    private int deviceId = -1;

    public MultiTargetWidget(WidgetType type) {
        super(type);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof MultiTargetWidget) {
            this.deviceId = ((MultiTargetWidget) src).deviceId;
        }
    }

    /**
     * The device selector selectorId now points at deviceId: values shown for the previous device
     * are dropped until the new device's values arrive.
     */
    public void onSelectorTargetChanged(int selectorId, int deviceId, int projectId, List<ServerAction> actions) {
        clear();
    }

    public int getTargetId() {
        return deviceId;
    }

    public void setTargetId(int targetId) {
        this.deviceId = targetId;
    }

    public abstract int[] getTargets();

    public abstract boolean hasTarget(int targetId);

    public abstract Pin[] getPins(int targetId);

    public abstract boolean onTargetModelChanged(int targetId, HardwareModel oldModel, HardwareModel newModel, int projectId, List<ServerAction> actions);

    public abstract void reset(int targetId, HardwareModel hardwareModel);

    public abstract void initTargetModel(int targetId, HardwareModel hardwareModel);
}
