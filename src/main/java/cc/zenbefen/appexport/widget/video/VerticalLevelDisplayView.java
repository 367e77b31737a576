/*
 * Vertical level display adapter that shows the value in the header only when widget_value_enabled
 * is set; otherwise the header shows the widget label in place of the value.
 */
package cc.zenbefen.appexport.widget.video;

import android.view.View;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.widget.dashboard.controls.VerticalLevelWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;

public class VerticalLevelDisplayView extends VerticalLevelWidget {

    @Override
    protected void setHeaderValue(View rootView, LevelDisplay widget, String textValue) {
        if (rootView.getResources().getBoolean(R.bool.widget_value_enabled)) {
            super.setHeaderValue(rootView, widget, textValue);
        } else {
            // textValue is not shown on this path; the label replaces it.
            setHeaderTitle((WidgetHeaderView)(rootView.findViewById(R.id.header)), widget.getLabel());
        }
    }

}
