/*
 * Graph adapter whose header goes through the base header update only when widget_value_enabled is
 * set; otherwise the header shows just the widget label.
 */
package cc.zenbefen.appexport.widget.video;

import android.view.View;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.widget.dashboard.controls.GraphWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;

public class GraphView extends GraphWidget {

    @Override
    protected void updateHeader(View rootView, Graph widget, Project project) {
        if (rootView.getResources().getBoolean(R.bool.widget_value_enabled)) {
            super.updateHeader(rootView, widget, project);
        } else {
            // The header is looked up by R.id.header and receives the label alone.
            setHeaderTitle((WidgetHeaderView)(rootView.findViewById(R.id.header)), widget.getLabel());
        }
    }

}
