/*
 * Bluetooth serial widget that stores only a name. It ignores pin values and hardware model
 * changes and matches no pin, so the name is its only state.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.TargetWidget;

public final class BluetoothSerial extends TargetWidget {

    private String name;

    public BluetoothSerial() {
        super(WidgetType.BLUETOOTH_SERIAL);

        setWidth(2);
        setHeight(1);
    }

    /**
     * Incoming pin values are ignored.
     */
    @Override
    public void setValue(int pin, PinType type, int eventor, String value, boolean isCache) {

    }

    /**
     * Any non-null name, even an empty one, counts as a change; otherwise the base check decides.
     */
    @Override
    public boolean isChanged(Project project) {
        if (name != null) {
            return true;
        }
        return super.isChanged(project);
    }

    /**
     * Resets only the name; the base class clear is not called.
     */
    @Override
    public void clear() {
        this.name = null;
    }

    @Override
    public void initTargetModel(HardwareModel hardwareModel) {

    }

    /**
     * Always false, since nothing here depends on the hardware model.
     */
    @Override
    public boolean onTargetModelChanged(HardwareModel from, HardwareModel to) {
        return false;
    }

    /**
     * Returns false for every pin, type and eventor, so this widget never matches an incoming
     * value.
     */
    @Override
    public boolean isSame(int pin, PinType type, int eventor, boolean isCache) {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
