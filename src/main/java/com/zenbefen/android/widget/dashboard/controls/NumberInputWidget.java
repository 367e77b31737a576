/*
 * Binds a numeric text field with plus and minus buttons to a NumberInput widget and writes
 * changed values back to it. One NumberInputListener per view handles button clicks, keyboard
 * editor actions and value changes. applyWidgetData creates it and keeps it as the field's
 * value-changed listener. From there setViewListener attaches the WidgetCallback, onWidgetBound
 * binds the project id and widget, and recycle unbinds it. Button steps and keyboard confirmations
 * store the value and send a write action when a pin is set, while typing only updates the stored
 * value.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.NumberInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.NumberInputStyle;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;
import com.zenbefen.android.widget.dashboard.views.step.StepButton;
import com.zenbefen.android.widget.pin.NumberEditText;

public class NumberInputWidget extends WidgetAdapter {

    public NumberInputWidget() {
        super(R.layout.control_number_input);
    }

    @Override
    protected void applyWidgetData(Context context, View itemView, Project project, Widget widget) {
        NumberInputEditText input = itemView.findViewById(R.id.input);
        View plusButton = itemView.findViewById(R.id.button_plus);
        View minusButton = itemView.findViewById(R.id.button_minus);

        // The same listener serves all four hooks, so both buttons and the field share its bound
        // widget and callback.
        NumberInputListener listener = new NumberInputListener(input);
        input.setOnEditorActionListener(listener);
        input.setOnValueChangedListener(listener);
        plusButton.setOnClickListener(listener);
        minusButton.setOnClickListener(listener);

        NumberInput numberInput = (NumberInput) widget;
        // The limits are set here and again in onWidgetBound, so a rebind to a different widget
        // still picks up that widget's range.
        input.setMinValue(numberInput.getMin());
        input.setMaxValue(numberInput.getMax());
        input.setForcedMinMax(true);

        input.applyWidgetPin(numberInput);
    }

    @Override
    public void setViewListener(View itemView, WidgetCallback widgetCallback) {
        super.setViewListener(itemView, widgetCallback);
        NumberInputEditText input = itemView.findViewById(R.id.input);
        NumberEditText.OnValueChangedListener listener = input.getOnValueChangedListener();
        // The listener is found through the field; if applyWidgetData has not installed one, no
        // callback is attached.
        if (listener instanceof NumberInputListener) {
            ((NumberInputListener) listener).setCallback(widgetCallback);
        }
    }

    @Override
    public void onWidgetBound(View itemView, Project project, Widget widget) {
        bindTitle(itemView, widget);

        NumberInput numberInputWidget = (NumberInput) widget;

        NumberInputEditText input = itemView.findViewById(R.id.input);
        input.setMinValue(numberInputWidget.getMin());
        input.setMaxValue(numberInputWidget.getMax());
        input.updateHint();
        input.updateFromWidget(numberInputWidget);

        // An empty stored value shows the widget's minimum instead.
        if (TextUtils.isEmpty(numberInputWidget.getValue())) {
            input.setValue(numberInputWidget.getMin());
        } else {
            input.setValue(numberInputWidget.getValue());
        }
        input.setSuffix(numberInputWidget.getSuffix());

        // The cast expects the listener installed by applyWidgetData to be on the field at this
        // point.
        NumberInputListener listener = (NumberInputListener) input.getOnValueChangedListener();
        listener.bind(project.getId(), numberInputWidget);

        // Both step buttons are tinted with the widget colour. SRC_ATOP keeps each icon's shape
        // and replaces its colour.
        itemView.<StepButton>findViewById(R.id.button_plus).setColorFilter(numberInputWidget.getColor(), PorterDuff.Mode.SRC_ATOP);
        itemView.<StepButton>findViewById(R.id.button_minus).setColorFilter(numberInputWidget.getColor(), PorterDuff.Mode.SRC_ATOP);

        FontSize fontSize = numberInputWidget.getFontSize();
        // The font size is changed only when it differs from the field's current one.
        if (fontSize != input.getFontSize()) {
            input.setFontSize(fontSize);
        }
    }

    @Override
    public void recycle(View itemView) {
        NumberInputEditText input = itemView.findViewById(R.id.input);
        if (input != null) {
            NumberEditText.OnValueChangedListener listener = input.getOnValueChangedListener();
            // After unbind the listener ignores clicks, value changes and editor actions. The
            // buttons keep their click listener, but those clicks now return early.
            if (listener instanceof NumberInputListener) {
                ((NumberInputListener) listener).unbind();
            }
            // Both field listeners are removed here. onWidgetBound reads the listener back from
            // the field, so one must be installed again before the next bind.
            input.setOnValueChangedListener(null);
            input.setOnEditorActionListener(null);
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View itemView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        NumberInputEditText input = itemView.findViewById(R.id.input);
        View inputlayout = itemView.findViewById(R.id.layout_edit);

        NumberInputStyle style = appTheme.widget.numberInput;
        // Themes without a number input style fall back to the generic input field style.
        if (style == null) {
            ThemeHelper.applyInputFieldBackground(inputlayout, appTheme, appTheme.widgetSettings.inputField);
        } else {
            ThemeHelper.applyInputFieldBackground(inputlayout, appTheme, appTheme.widget.numberInput);
        }
        input.applyTheme(appTheme);

        input.setFontSize(((NumberInput) widget).getFontSize());
    }

    private static class NumberInputListener implements View.OnClickListener, TextView.OnEditorActionListener, NumberEditText.OnValueChangedListener {

        /**
         * Field whose value is set by button steps and read back as the string stored on the
         * widget.
         */
        private NumberEditText editText;

        private WidgetCallback callback;
        /**
         * Null while unbound; every handler returns early in that state.
         */
        private NumberInput input;
        private int projectId;

        NumberInputListener(NumberEditText editText) {
            this.editText = editText;
        }

        public void bind(int projectId, NumberInput input) {
            this.projectId = projectId;
            this.input = input;
        }

        public void unbind() {
            this.input = null;
        }

        public void setCallback(WidgetCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            if (input == null) {
                return;
            }

            // An empty or unparsable stored value starts stepping from the minimum.
            float step = input.getStep();
            float currentVal = NumberParser.parseFloat(input.getValue(), input.getMin());

            float newValue;

            // Example with min 0, max 10 and step 3. Plus from 9 gives 12, which wraps to 0 with
            // looping or is capped at 10 without. Minus from 1 gives -2, which wraps to 10 or is
            // raised to 0.
            if (view.getId() == R.id.button_plus) {
                newValue = currentVal + step;

                if (input.isLoopOn()) {
                    if (Float.compare(newValue, input.getMax()) > 0) {
                        newValue = input.getMin();
                    }
                } else {
                    newValue = Math.min(input.getMax(), newValue);
                }

            } else {
                newValue = currentVal - step;

                if (input.isLoopOn()) {
                    if (Float.compare(newValue, input.getMin()) < 0) {
                        newValue = input.getMax();
                    }
                } else {
                    newValue = Math.max(input.getMin(), newValue);
                }
            }
            // The stored value is read back from the field, so the widget holds the field's text
            // form rather than the raw float.
            editText.setValue(newValue);

            input.setValue(editText.getValueAsString());

            // As on the keyboard path, a write is sent only with a pin set and a callback
            // attached.
            if (input.isPinNotEmpty()) {
                if (callback != null) {
                    callback.sendAction(new WriteValueAction(input, projectId));
                }
            }
        }

        @Override
        public void onValueChanged(NumberEditText editText, float value) {
            if (input == null) {
                return;
            }
            input.setValue(editText.getValueAsString());
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false leaves the action unconsumed.
            if (input == null || !(v instanceof NumberEditText)) {
                return false;
            }

            // Done, Send and an unspecified action count as confirming the entry; any other action
            // is left unconsumed.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

                // Clamped as on focus loss and back, so a value outside the range is not written.
                ((NumberEditText) v).clampToRange();
                String value = ((NumberEditText) v).getValueAsString();
                input.setValue(value);

                if (input.isPinNotEmpty()) {
                    if (callback != null) {
                        callback.sendAction(new WriteValueAction(input, projectId));
                    }
                }

                // The keyboard is hidden after confirming, and the action counts as handled even
                // when the input service cannot be obtained.
                InputMethodManager inputManager = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputManager == null) {
                    return true;
                }

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return true;
            }
            return false;
        }
    }

}
