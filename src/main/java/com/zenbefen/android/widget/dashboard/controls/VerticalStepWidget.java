/*
 * Vertical step control on top of StepController, differing only in the arrow drawable it returns
 * for each step direction.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.R;
import com.zenbefen.android.model.enums.WidgetType;

public class VerticalStepWidget extends StepController {

    public VerticalStepWidget() {
        super(WidgetType.VERTICAL_STEP);
    }

    @Override
    protected int getArrowIcon(boolean isUp) {
        return isUp ? R.drawable.ic_arrow_bottom : R.drawable.ic_arrow_top;
    }
}
