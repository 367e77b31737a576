/*
 * Connects a segmented text switch to a SegmentedControl model. applyWidgetData installs one
 * SegmentedChangeListener per view and setViewListener gives it the callback. onWidgetBound fills
 * in labels, selection and color and points the listener at the current project and model, while
 * recycle detaches it. Selections are stored as 1-based values and sent as write actions.
 * setViewListener, onWidgetBound and recycle all cast the switch's listener, so applyWidgetData
 * must run first.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.SegmentedControl;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.SegmentedTextSwitch;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;

public class SegmentedControlWidget extends WidgetAdapter {

    public SegmentedControlWidget() {
        super(AppResources.LayoutResources.control_segmented_control);
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        SegmentedTextSwitch segmentedTextSwitch = (SegmentedTextSwitch) view.findViewById(AppResources.IdResources.segmented_layout);
        segmentedTextSwitch.setOnSelectionChangedListener(new SegmentedChangeListener());
    }

    @Override
    public void setViewListener(View view, WidgetCallback actionListener) {
        super.setViewListener(view, actionListener);

        SegmentedTextSwitch segmentedTextSwitch = (SegmentedTextSwitch) view.findViewById(AppResources.IdResources.segmented_layout);
        ((SegmentedChangeListener) segmentedTextSwitch.getOnSelectionChangedListener()).setCallback(actionListener);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        SegmentedControl progress = (SegmentedControl) widget;

        SegmentedTextSwitch segmentedTextSwitch = (SegmentedTextSwitch) view.findViewById(AppResources.IdResources.segmented_layout);
        segmentedTextSwitch.setItems(progress.getLabels());
        // The stored value is 1-based, so "2" selects index 1. Unparsable or missing text parses
        // to 0 and passes -1.
        segmentedTextSwitch.setSelectedIndex(NumberParser.parseInt(progress.getValue(), 0) - 1);
        segmentedTextSwitch.setColor(progress.getColor());

        SegmentedChangeListener listener = (SegmentedChangeListener) segmentedTextSwitch.getOnSelectionChangedListener();
        // The listener is pointed at this binding's project and model, so later selections write
        // to them.
        listener.setSelection(project.getId(), progress);
    }

    @Override
    public void recycle(View view) {
        SegmentedTextSwitch segmentedTextSwitch = (SegmentedTextSwitch) view.findViewById(AppResources.IdResources.segmented_layout);

        SegmentedChangeListener listener = (SegmentedChangeListener) segmentedTextSwitch.getOnSelectionChangedListener();
        // Resetting to id -1 and a null model makes onSelectionChanged return early until the view
        // is bound again.
        listener.setSelection(-1, null);
    }

    @Override
    protected void applyWidgetTheme(Context context, View view,
                                    ThemeManager themeManager, AppTheme theme, Widget widget) {
        SegmentedTextSwitch textSwitch = (SegmentedTextSwitch) view.findViewById(AppResources.IdResources.segmented_layout);
        textSwitch.applyTheme(theme);
        // The widget's own color is set after applyTheme.
        textSwitch.setColor(((SegmentedControl) widget).getColor());
    }

    private static final class SegmentedChangeListener implements SegmentedTextSwitch.OnSelectionChangedListener {
        private int projectId = -1;
        private SegmentedControl progress;

        private WidgetCallback callback;

        void setSelection(int projectId, SegmentedControl slider) {
            this.projectId = projectId;
            this.progress = slider;
        }

        void setCallback(WidgetCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSelectionChanged(int selection) {
            // Nothing is stored or sent without a callback, a bound model and a set pin.
            if (callback == null || progress == null || !progress.isPinNotEmpty()) {
                return;
            }

            // Converts back to the 1-based value, so index 0 is stored as "1".
            progress.setValue(String.valueOf(selection + 1));
            WriteValueAction action = new WriteValueAction(progress, projectId);
            callback.sendAction(action);
        }
    }

}
