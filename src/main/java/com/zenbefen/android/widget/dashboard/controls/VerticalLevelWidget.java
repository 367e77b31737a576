/*
 * Vertical variant of the level display widget: it sets the level view's orientation when data is
 * applied and fills the header with title and value text, choosing the header style from the
 * widget's width.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

public class VerticalLevelWidget extends LevelWidget {

    public VerticalLevelWidget() {
        super(R.layout.control_vertical_level, WidgetType.VERTICAL_LEVEL_DISPLAY.getEmptyTitleResId());
    }

    @Override
    public void applyWidgetData(Context context, View view, Project project, Widget widget) {
        LevelView levelView = (LevelView) view.findViewById(R.id.level);
        levelView.setOrientation(2);
    }

    @Override
    protected void setHeaderValue(View view, LevelDisplay levelDisplay, String text) {
        WidgetHeaderView header = (WidgetHeaderView) view.findViewById(R.id.header);
        // The title is refreshed together with each value update.
        setHeaderTitle(header, levelDisplay.getLabel());
        header.setValueText(text);
        // Widths greater than 1 use header style 0; a width of 1 or less uses style 1.
        if (levelDisplay.getWidth() > 1) {
            header.setStyle(0);
        } else {
            header.setStyle(1);
        }
    }

}
