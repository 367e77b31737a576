/*
 * Slider adapter that shows the formatted value in the header only when widget_value_enabled is
 * set. Otherwise the header shows just the slider label.
 */
package cc.zenbefen.appexport.widget.video;

import android.view.View;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.widget.dashboard.controls.SliderController;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;

public class SliderView extends SliderController {

    @Override
    protected void updateHeader(View view, Slider slider, String formattedValue) {
        if (view.getResources().getBoolean(R.bool.widget_value_enabled)) {
            super.updateHeader(view, slider, formattedValue);
        } else {
            // formattedValue is ignored on this path.
            setHeaderTitle((WidgetHeaderView)(view.findViewById(R.id.header)), slider.getLabel());
        }
    }

}
