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

    protected MultiTargetWidget() {
    }

    public MultiTargetWidget(WidgetType type) {
        super(type);
    }

    public abstract int[] getTargets();

    public abstract boolean hasTarget(int targetId);

    public abstract Pin[] getPins(int targetId);

    public abstract boolean onTargetModelChanged(int targetId, HardwareModel oldModel, HardwareModel newModel, int projectId, List<ServerAction> actions);

    public abstract void reset(int targetId, HardwareModel hardwareModel);

    public abstract void initTargetModel(int targetId, HardwareModel hardwareModel);
}
