/*
 * LCD widget binding that keeps the parent's data handling but hides the logo view every time data
 * is applied.
 */
package cc.zenbefen.export.widgets;

import android.content.Context;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.controls.LcdWidget;

public class LogoHidingBinder extends LcdWidget {
    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        super.applyWidgetData(context, view, project, widget);
        // Runs after the parent's applyWidgetData so the logo stays hidden, and GONE removes its
        // space from the layout.
        view.findViewById(AppResources.IdResources.logo).setVisibility(View.GONE);
    }
}
