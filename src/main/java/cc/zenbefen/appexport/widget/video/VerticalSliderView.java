/*
 * Vertical slider adapter whose header shows only the formatted value, and only when the slider's
 * show-value option is on. It ignores widget_value_enabled and never calls the base header update.
 */
package cc.zenbefen.appexport.widget.video;

import android.view.View;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.widget.dashboard.controls.VerticalSliderWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;

public class VerticalSliderView extends VerticalSliderWidget {

    @Override
    protected void updateHeader(View rootView, Slider slider, String formattedValue) {
        if (slider.isShowValueOn()) {
            WidgetHeaderView headerView = (WidgetHeaderView)(rootView.findViewById(R.id.header));
            headerView.setValueText(formattedValue);
        }
    }

}
