/*
 * Step adapter that uses the vertical layout and shows down and up arrow icons for minus and plus
 * when the arrows option is off.
 */
package cc.zenbefen.appexport.widget.video;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.model.enums.WidgetType;

public class VerticalStepView extends StepView {

    public VerticalStepView() {
        super(WidgetType.VERTICAL_STEP);
    }

    @Override
    protected int getArrowIcon(boolean minus) {
        return minus ? R.drawable.ic_arrow_bottom : R.drawable.ic_arrow_top;
    }

}
