/*
 * Binds a two-state styled button widget to a StyledButtonWidgetLayout and turns selection changes
 * into stored values and write actions. applyWidgetData installs a StyledButtonListener holding
 * the StyledButton and project id, setViewListener gives it the WidgetCallback, and onWidgetBound
 * sets title, selection, active state and lock size on the layout. On each selection change the
 * listener stores the high or low value on the button and sends it when a pin and a callback
 * exist. recycle drops the button so later changes are ignored.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.styledbutton.StyledButtonStateView;
import com.zenbefen.android.widget.dashboard.views.styledbutton.StyledButtonWidgetLayout;

public class StyledButtonController extends WidgetAdapter {

    public StyledButtonController() {
        super(AppResources.LayoutResources.control_styled_button);
    }

    @Override
    protected void applyWidgetData(Context context, View widgetLayout, final Project project, Widget widget) {
        StyledButtonWidgetLayout layout = (StyledButtonWidgetLayout) widgetLayout;
        StyledButton button = (StyledButton) widget;
        // The project id is read once here, so every action from this listener carries the id the
        // project had at install time.
        StyledButtonListener listener = new StyledButtonListener(button, project.getId());
        layout.getButtonStateView().setOnSelectedChangedListener(listener);
    }

    @Override
    public void setViewListener(View widgetLayout, WidgetCallback callback) {
        super.setViewListener(widgetLayout, callback);
        StyledButtonWidgetLayout buttonLayout = (StyledButtonWidgetLayout) widgetLayout;
        // Only a listener installed by applyWidgetData gets the callback; any other listener type
        // is left as it is.
        StyledButtonStateView.OnSelectedChangedListener listener = buttonLayout.getButtonStateView().getOnSelectedChangedListener();
        if (listener instanceof StyledButtonListener) {
            ((StyledButtonListener) listener).setCallback(callback);
        }
    }

    @Override
    public void onWidgetBound(View widgetLayout, Project project, Widget widget) {
        StyledButtonWidgetLayout buttonLayout = (StyledButtonWidgetLayout) widgetLayout;

        String label = widget.getLabel();
        // An empty or null label hides the title instead of showing blank text.
        if (TextUtils.isEmpty(label)) {
            buttonLayout.hideTitle();
        } else {
            buttonLayout.showTitle();
            buttonLayout.getTitleView().setText(label);
        }

        StyledButton button = (StyledButton) widget;

        StyledButtonStateView buttonStateView = buttonLayout.getButtonStateView();
        buttonStateView.bind(project, button);
        // Selection follows isButtonHigh for the stored value, and state follows whether the
        // project is active; setChildrenEnabled updates that same state later.
        buttonStateView.setSelected(StyledButton.isButtonHigh(button));
        buttonStateView.setState(project.isActive());
        buttonLayout.setLockSize(button.isLockSize());
    }

    @Override
    public void recycle(View widgetLayout) {
        StyledButtonWidgetLayout buttonLayout = (StyledButtonWidgetLayout) widgetLayout;
        // clear nulls only the button; callback and project id remain, but onSelectedChanged
        // returns early from then on.
        StyledButtonStateView.OnSelectedChangedListener listener = buttonLayout.getButtonStateView().getOnSelectedChangedListener();
        if (listener instanceof StyledButtonListener) {
            ((StyledButtonListener) listener).clear();
        }
    }

    @Override
    public void setChildrenEnabled(View layout, Project project, Widget widget, boolean active) {
        // Besides the base handling, the button view's own state follows active, the same call
        // onWidgetBound makes with project.isActive().
        super.setChildrenEnabled(layout, project, widget, active);
        StyledButtonWidgetLayout buttonLayout = (StyledButtonWidgetLayout) layout;
        buttonLayout.getButtonStateView().setState(active);
    }

    @Override
    protected void applyWidgetTheme(Context context, View widgetLayout, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        StyledButtonWidgetLayout buttonLayout = (StyledButtonWidgetLayout) widgetLayout;
        buttonLayout.applyTheme(appTheme);
    }

    //--------------------------------------------------------------------------------------------
    // Support classes
    //--------------------------------------------------------------------------------------------

    private static class StyledButtonListener implements StyledButtonStateView.OnSelectedChangedListener {

        private WidgetCallback callback;

        private int projectId;
        private StyledButton button;

        StyledButtonListener(StyledButton button, int projectId) {
            this.button = button;
            this.projectId = projectId;
        }

        public void setCallback(WidgetCallback callback) {
            this.callback = callback;
        }

        public void clear() {
            this.button = null;
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            if (button == null) {
                return;
            }

            float value;

            if (selected) {
                // Selected stores the high value, unselected the low one.
                value = button.getHigh();
            } else {
                value = button.getLow();
            }

            // Whole numbers are stored without a decimal part, e.g. a high of 1.0 becomes "1"
            // while 0.5 stays "0.5".
            if (ValueFormatter.isWholeNumber(value)) {
                button.setValue(String.valueOf((int) value));
            } else {
                button.setValue(String.valueOf(value));
            }

            // The stored value changes even when nothing is sent, for instance before a callback
            // is set or when no pin is chosen.
            if (button.isPinNotEmpty() && callback != null) {
                callback.sendAction(new WriteValueAction(button, projectId));
            }
        }
    }
}
