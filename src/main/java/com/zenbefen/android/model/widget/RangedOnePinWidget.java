/*
 * Adds a numeric min/max range and a range-mapping flag to a one-pin widget. The range starts at
 * 0..255 and is set to the widget type's defaults for a hardware model by initTargetModel. It is
 * forced to the new defaults on any model change and can be overwritten through the "min" and
 * "max" properties. isChanged treats mapping switched on, or a range off the model defaults, as a
 * user change.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;

public abstract class RangedOnePinWidget extends OnePinWidget {

    /**
     * 0..255 holds only until initTargetModel or onTargetModelChanged writes the model's defaults.
     */
    private float min = 0;
    private float max = 255;
    private boolean rangeMappingOn;

    RangedOnePinWidget(WidgetType widgetTypeEnum) {
        super(widgetTypeEnum);
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        if (w instanceof RangedOnePinWidget) {
            RangedOnePinWidget rangedW = (RangedOnePinWidget) w;

            // Range and mapping flag are copied only from another ranged widget; other sources
            // leave them as they were.
            this.min = rangedW.min;
            this.max = rangedW.max;

            this.rangeMappingOn = rangedW.rangeMappingOn;
        }
    }

    @Override
    public void initTargetModel(HardwareModel newHardwareModel) {
        WidgetType type = getType();
        min = type.getDefaultMinValue(newHardwareModel);
        max = type.getDefaultMaxValue(newHardwareModel);
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldHardwareModel, HardwareModel newHardwareModel) {
        boolean hasChanges = super.onTargetModelChanged(oldHardwareModel, newHardwareModel);

        WidgetType type = getType();
        int nowMin = type.getDefaultMinValue(newHardwareModel);
        int nowMax = type.getDefaultMaxValue(newHardwareModel);
        // Unlike the multi-pin case, any range that differs from the new default is replaced,
        // custom or not. Example: a range of 0..100 with a new default of 0..1023 becomes 0..1023
        // and reports a change.
        if (Float.compare(min, nowMin) != 0 || Float.compare(max, nowMax) != 0) {
            int oldMin = type.getDefaultMinValue(oldHardwareModel);
            int oldMax = type.getDefaultMaxValue(oldHardwareModel);
            min = nowMin;
            max = nowMax;
            hasChanges = true;
        }

        return hasChanges;
    }

    @Override
    public boolean isChanged(Project project) {
        // Mapping switched on counts as changed without checking the range.
        if (rangeMappingOn) {
            return true;
        }
        // The model is looked up from the widget itself; without one, only the superclass decides.
        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, this);
        if (hardwareModel != null) {
            WidgetType type = getType();
            int defMin = type.getDefaultMinValue(hardwareModel);
            int defMax = type.getDefaultMaxValue(hardwareModel);
            if (Float.compare(min, defMin) != 0 || Float.compare(max, defMax) != 0) {
                return true;
            }
        }
        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);

        // The current bound is passed as the second argument to NumberParser.parseFloat; any other
        // property name leaves the range alone.
        if ("min".equals(property)) {
            min = NumberParser.parseFloat(value, min);
        } else if ("max".equals(property)) {
            max = NumberParser.parseFloat(value, max);
        }
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public boolean isRangeMappingOn() {
        return rangeMappingOn;
    }

    public void setRangeMappingOn(boolean rangeMappingOn) {
        this.rangeMappingOn = rangeMappingOn;
    }
}
