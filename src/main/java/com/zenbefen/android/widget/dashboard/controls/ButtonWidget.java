/*
 * Binds a two-state button widget to its view and turns user toggles into value writes.
 * applyWidgetData attaches a fresh SelectedChangedListener holding the button model and project
 * id. setViewListener then hands that listener the callback it sends actions through, so it must
 * run after applyWidgetData to reach the current listener. onWidgetBound copies the label, width
 * style, push mode, color, high state, pin name and on/off labels into the state view. recycle
 * detaches the model, so a recycled view stops writing values.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.button.ButtonStateView;
import com.zenbefen.android.widget.dashboard.views.button.ButtonWidgetLayout;

public class ButtonWidget extends WidgetAdapter {

    //-------------------------------------------------------------------------------------------
    //---------------------------------------- Constructor --------------------------------------
    //-------------------------------------------------------------------------------------------

    public ButtonWidget() {
        super(R.layout.control_button, WidgetType.BUTTON.getEmptyTitleResId());
    }

    //-------------------------------------------------------------------------------------------
    //--------------------------------------  Life Cycle ----------------------------------------
    //-------------------------------------------------------------------------------------------

    @Override
    protected void applyWidgetData(Context context, View widgetView, Project project, Widget widget) {
        ButtonWidgetLayout layout = (ButtonWidgetLayout) widgetView;

        //declare and set action listener
        SelectedChangedListener listener = new SelectedChangedListener((Button) widget, project.getId());
        ButtonStateView buttonStateView = layout.getButtonStateView();
        buttonStateView.setOnSelectedChangedListener(listener);
    }

    @Override
    public void setViewListener(View widgetView, WidgetCallback widgetCallback) {
        super.setViewListener(widgetView, widgetCallback);

        ButtonWidgetLayout layout = (ButtonWidgetLayout) widgetView;
        ButtonStateView buttonStateView = layout.getButtonStateView();
        ButtonStateView.ButtonStateListener buttonStateListener = buttonStateView.getOnSelectedChangedListener();
        // If no SelectedChangedListener is attached yet, the callback is dropped and toggles send
        // nothing.
        if (buttonStateListener instanceof SelectedChangedListener) {
            ((SelectedChangedListener) buttonStateListener).setActionListener(widgetCallback);
        }
    }

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        ButtonWidgetLayout layout = (ButtonWidgetLayout) widgetView;
        setTitleText(layout.getTitleView(), widget.getLabel());

        Button button = (Button) widget;
        // Width 2 gives style 0; any other width, such as 1 or 3, gives style 1. The width itself
        // is passed along unchanged.
        int style = button.getWidth() == 2 ? 0 : 1;

        ButtonStateView buttonStateView = layout.getButtonStateView();
        buttonStateView.setStyle(style, button.getWidth());
        buttonStateView.setPushMode(button.isPushMode());
        buttonStateView.setColor(button.getColor());
        // The selected state mirrors whether Button.isButtonHigh currently counts the model as
        // high.
        buttonStateView.setSelected(Button.isButtonHigh(button));
        // The state view is enabled while the project is active, matching what setChildrenEnabled
        // passes later.
        buttonStateView.setState(project.isActive());

        FontSize fontSize = button.getFontSize();
        // The font size is only set when it differs from the current one, which avoids a redundant
        // update.
        if (fontSize != buttonStateView.getFontSize()) {
            buttonStateView.setFontSize(fontSize);
        }

        String textForValue = "";
        // A negative pin index means no pin. The value text then stays empty, as it also does when
        // the hardware model has no pin for this widget.
        if (button.getPinIndex() >= 0) {
            HardwareModelsManager hardwareModelsManager = HardwareModelsManager.getInstance();
            Pin pinByWidget = hardwareModelsManager.getPinByWidget(project, button);
            if (pinByWidget != null) {
                textForValue = pinByWidget.getName();
            }
        }
        buttonStateView.setValueText(textForValue);

        Resources resources = buttonStateView.getResources();
        String offLabel = button.getOffLabel();
        // TextUtils.isEmpty covers both null and "", so either one falls back to the localized
        // default label.
        if (TextUtils.isEmpty(offLabel)) {
            offLabel = resources.getString(R.string.off);
        }
        String onLabel = button.getOnLabel();
        if (TextUtils.isEmpty(onLabel)) {
            onLabel = resources.getString(R.string.on);
        }
        buttonStateView.setLabels(offLabel, onLabel);
    }

    @Override
    public void recycle(View widgetView) {
        ButtonWidgetLayout layout = (ButtonWidgetLayout) widgetView;

        ButtonStateView buttonStateView = layout.getButtonStateView();
        ButtonStateView.ButtonStateListener listener = buttonStateView.getOnSelectedChangedListener();
        // Clearing the model makes the listener ignore later selection events coming from this
        // recycled view.
        if (listener instanceof SelectedChangedListener) {
            ((SelectedChangedListener) listener).clearButton();
        }
    }

    @Override
    public void setChildrenEnabled(View widgetView, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(widgetView, project, widget, enabled);
        ButtonWidgetLayout layout = (ButtonWidgetLayout) widgetView;
        // Drives the state view's enabled look from the same flag the base class applies to the
        // children.
        layout.getButtonStateView().setState(enabled);
    }

    //-------------------------------------------------------------------------------------------
    //---------------------------------------  Apply theme --------------------------------------
    //-------------------------------------------------------------------------------------------

    @Override
    protected void applyWidgetTheme(Context context, View widgetView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ButtonWidgetLayout layout = (ButtonWidgetLayout) widgetView;
        layout.applyTheme(appTheme);

        Button button = (Button) widget;
        // This is written after layout.applyTheme, so the widget's own color is the last one set
        // on the state view.
        layout.getButtonStateView().setColor(button.getColor());
    }

    //***************************************************************************************************************
    //------------------------------------------------- Inner Class ------------------------------------------------
    //***************************************************************************************************************

    private static class SelectedChangedListener implements ButtonStateView.ButtonStateListener {

        /**
         * Null after recycle; onSelectedChanged then returns at once.
         */
        private Button button;
        /**
         * Set by setViewListener. While it is null, toggles change the model value but send no
         * action.
         */
        private WidgetCallback actionListener;
        private int projectId;

        SelectedChangedListener(Button button, int projectId) {
            this.button = button;
            this.projectId = projectId;
        }

        public void setActionListener(WidgetCallback viewListener) {
            this.actionListener = viewListener;
        }

        public void clearButton() {
            this.button = null;
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            if (button == null) {
                return;
            }

            float updatedValue;
            // Selected maps to the button's high value, and deselected maps to its low value.
            if (isSelected) {
                updatedValue = button.getHigh();
            } else {
                updatedValue = button.getLow();
            }

            // Whole values are stored without a fraction: a high of 1.0 becomes "1", while 0.5
            // stays "0.5".
            if (ValueFormatter.isWholeNumber(updatedValue)) {
                button.setValue(String.valueOf((int) updatedValue));
            } else {
                button.setValue(String.valueOf(updatedValue));
            }

            // An action is sent only when the button has a pin and a callback is attached. The
            // model value above is set in either case.
            if (button.isPinNotEmpty() && actionListener != null) {
                WriteValueAction action = new WriteValueAction(button, projectId);
                actionListener.sendAction(action);
            }
        }

    }

}
