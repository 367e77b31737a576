/*
 * Drives a step widget whose minus and plus buttons move the stored value by a fixed step and send
 * it out. applyWidgetData gives each button its own StepClickListener with direction -1 or 1,
 * sharing the header and the controller's two-decimal display format; setViewListener passes them
 * the WidgetCallback; onWidgetBound sets icons and tint, binds the current Project and Step and
 * draws the header. Each click reads the value back from the Step, steps it, clamps or wraps it to
 * the range, shows it, stores it and may send a write action. recycle clears both listeners, after
 * which clicks do nothing.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Step;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;

import java.text.DecimalFormat;

public class StepController extends WidgetAdapter {

    /**
     * At most two decimals for display, e.g. 2.5 shows as "2.5" and 3.0 as "3"; the click
     * listeners get this same instance for the header.
     */
    private final DecimalFormat valueFormat = ValueFormatter.createFormat("#.##");

    /**
     * Creates step controller.
     *
     * @param type widget type; WidgetType.STEP uses the horizontal layout, any other the vertical one
     */
    StepController(WidgetType type) {
        super(
                (type == WidgetType.STEP) ?
                        AppResources.LayoutResources.control_step : AppResources.LayoutResources.control_vertical_step,
                type.getTitleResId()
        );
    }

    public StepController() {
        this(WidgetType.STEP);
    }

    @Override
    protected void applyWidgetData(Context context, View widgetLayout, Project project, Widget widget) {
        WidgetHeaderView header = (WidgetHeaderView) widgetLayout.findViewById(AppResources.IdResources.header);

        OffsetImageButton minusButton = (OffsetImageButton) widgetLayout.findViewById(AppResources.IdResources.button_minus);
        // Both listeners write to the header captured here, and a click changes nothing until
        // onWidgetBound has called bind on them.
        minusButton.setOnClickListener(new StepClickListener(header, valueFormat, -1));

        OffsetImageButton plusButton = (OffsetImageButton) widgetLayout.findViewById(AppResources.IdResources.button_plus);
        plusButton.setOnClickListener(new StepClickListener(header, valueFormat, 1));
    }

    @Override
    public void setViewListener(View widgetLayout, WidgetCallback callback) {
        super.setViewListener(widgetLayout, callback);

        OffsetImageButton minusButton = (OffsetImageButton) widgetLayout.findViewById(AppResources.IdResources.button_minus);
        // Casts without a type check, so any click listener on these buttons is assumed to be the
        // StepClickListener set by applyWidgetData.
        if (minusButton != null && minusButton.getOnClickListener() != null) {
            ((StepClickListener) minusButton.getOnClickListener()).setCallback(callback);
        }

        OffsetImageButton plusButton = (OffsetImageButton) widgetLayout.findViewById(AppResources.IdResources.button_plus);
        if (plusButton != null && plusButton.getOnClickListener() != null) {
            ((StepClickListener) plusButton.getOnClickListener()).setCallback(callback);
        }
    }

    @Override
    public void onWidgetBound(View widgetLayout, Project project, Widget widget) {
        Step step = (Step) widget;
        WidgetHeaderView header = (WidgetHeaderView) widgetLayout.findViewById(AppResources.IdResources.header);

        int color = step.getColor();

        OffsetImageButton minusButton = (OffsetImageButton) widgetLayout.findViewById(AppResources.IdResources.button_minus);
        // With arrows on, the buttons show the minus and plus drawables; otherwise getArrowIcon
        // picks them, which a subclass can override.
        if (step.isArrowsOn()) {
            minusButton.setImageResource(AppResources.DrawableResources.minus_step);
        } else {
            minusButton.setImageResource(getArrowIcon(true));
        }
        // SRC_IN tints the icon with the widget color while keeping the icon's shape.
        minusButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((StepClickListener) minusButton.getOnClickListener()).bind(project, step);

        OffsetImageButton plusButton = (OffsetImageButton) widgetLayout.findViewById(AppResources.IdResources.button_plus);
        if (step.isArrowsOn()) {
            plusButton.setImageResource(AppResources.DrawableResources.plus_step);
        } else {
            plusButton.setImageResource(getArrowIcon(false));
        }
        plusButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((StepClickListener) plusButton.getOnClickListener()).bind(project, step);

        // Drawn last, after both listeners are bound to this Step.
        updateHeader(header, project, step);
    }

    /**
     * Reads the Step's stored value rather than a passed one, so it shows whatever the last click
     * or model update left there.
     */
    protected void updateHeader(WidgetHeaderView header, Project project, Step step) {
        setHeaderTitle(header, step.getLabel());

        String valueText;
        String value = step.getValue();
        float min = step.getMin();
        float displayValue;

        // Only null falls back to min here; an empty string goes on to the mapping or parse
        // branch, whereas onClick also treats empty as min.
        if (value != null) {
            if (step.isRangeMappingOn()) {
                // The stored text is wrapped as a virtual-pin Value for range mapping, the same
                // way onClick reads it.
                displayValue = ValueConverter.mapValueFromRange(project, step, new Value(value, PinType.VIRTUAL));
            } else {
                // min is passed as the parse default, the same value used when nothing is stored.
                displayValue = NumberParser.parseFloat(value, min);
            }
            valueText = valueFormat.format(displayValue);
        } else {
            valueText = valueFormat.format(min);
        }

        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, step);
        // The third argument is true when the project is inactive and the fourth is false; the
        // returned text replaces the plain number.
        valueText = ValueFormatter.formatNamedPinValue(pin, valueText, !project.isActive(), false);

        header.setValueText(valueText);
    }

    /**
     * left picks the minus button's icon, otherwise the plus button's.
     */
    protected int getArrowIcon(boolean left) {
        return left ? AppResources.DrawableResources.ic_arrow_left : AppResources.DrawableResources.arrow_step;
    }

    @Override
    public void recycle(View widgetLayout) {
        // Clearing drops step, header and format but keeps project and callback; onClick returns
        // at its step check until bind runs again.
        OffsetImageButton minusButton = (OffsetImageButton) widgetLayout.findViewById(AppResources.IdResources.button_minus);
        if (minusButton != null && minusButton.getOnClickListener() != null) {
            ((StepClickListener) minusButton.getOnClickListener()).clear();
        }

        OffsetImageButton plusButton = (OffsetImageButton) widgetLayout.findViewById(AppResources.IdResources.button_plus);
        if (plusButton != null && plusButton.getOnClickListener() != null) {
            ((StepClickListener) plusButton.getOnClickListener()).clear();
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View widgetLayout, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // The divider color combines the theme body's separator color with its separator alpha.
        Body bodyStyle = appTheme.widgetSettings.body;
        int separatorColor = appTheme.parseColor(bodyStyle.getSeparatorColor(), bodyStyle.getSeparatorAlpha());
        widgetLayout.findViewById(AppResources.IdResources.divider).setBackgroundColor(separatorColor);
    }

    //--------------------------------------------------------------------------------------------
    // Support classes
    //--------------------------------------------------------------------------------------------

    private static final class StepClickListener implements View.OnClickListener {

        private final int direction;
        /**
         * Five decimals for the stored value, finer than the two in the header, so e.g. 0.125 is
         * stored as "0.125" but shown as "0.12".
         */
        private final DecimalFormat stepFormat = ValueFormatter.createFormat("#.#####");

        private Project project;
        private Step step;

        private WidgetCallback callback;

        private WidgetHeaderView header;
        private DecimalFormat valueFormat;

        /**
         * direction is -1 for minus and 1 for plus and multiplies the step size on every click.
         */
        StepClickListener(WidgetHeaderView header, DecimalFormat valueFormat, int direction) {
            this.header = header;
            this.direction = direction;
            this.valueFormat = valueFormat;
        }

        void bind(Project project, Step step) {
            this.project = project;
            this.step = step;
        }

        void setCallback(WidgetCallback callback) {
            this.callback = callback;
        }

        void clear() {
            this.step = null;
            this.header = null;
            this.valueFormat = null;
        }

        @Override
        public void onClick(View view) {
            // Stays a no-op until bind supplies a Step and again after clear.
            if (step == null) {
                return;
            }

            float max = step.getMax();
            float min = step.getMin();

            String curValueString = step.getValue();

            float curValue;
            // A null or empty stored value starts the step from min.
            if (TextUtils.isEmpty(curValueString)) {
                curValue = min;
            } else {
                if (step.isRangeMappingOn()) {
                    curValue = ValueConverter.mapValueFromRange(project, step, new Value(curValueString, PinType.VIRTUAL));
                } else {
                    curValue = NumberParser.parseFloat(curValueString, min);
                }
            }

            // e.g. a step of 0.5 on the minus button gives -0.5.
            float deltaStep = step.getStep() * direction;

            float sum = curValue + deltaStep;

            //if set as min > max, swap min/max
            if (Float.compare(min, max) > 0) {
                // Swapping after sum is computed leaves sum unchanged; the bounds below always use
                // the lower value as min.
                float temp = max;
                max = min;
                min = temp;
            }

            // With min 0, max 10, step 3 and current 9, sum 12 passes max, so looping wraps to 0
            // (not 2) and no loop clamps to 10; from 1 on minus, -2 wraps to 10 or clamps to 0.
            if (step.isLoopOn()) {
                if (Float.compare(sum, max) > 0) {
                    sum = min;
                }

                if (Float.compare(sum, min) < 0) {
                    sum = max;
                }
            } else {
                if (Float.compare(sum, max) > 0) {
                    sum = max;
                }

                if (Float.compare(sum, min) < 0) {
                    sum = min;
                }
            }

            // The header shows the slider-scale sum before any range mapping, using the shared
            // two-decimal format.
            if (header != null) {
                header.setValueText(valueFormat.format(sum));
            }

            // With mapping on, sum goes through mapFloatToRange before being stored; the next
            // click reads it back through mapValueFromRange.
            float value = step.isRangeMappingOn() ? ValueConverter.mapFloatToRange(project, step, sum) : sum;

            step.setValue(stepFormat.format(value));
            // The Step's value has already been updated, so it changes even when no callback is
            // set or no pin is chosen and nothing is sent.
            if (callback != null && step.isPinNotEmpty()) {
                if (step.isSendStep()) {
                    // With send-step on, the action is given the signed step as a string, e.g.
                    // "-0.5" for a 0.5 step on minus or "1.0" for 1 on plus; otherwise only the
                    // Step and project id.
                    callback.sendAction(new WriteValueAction(step, "" + deltaStep, project.getId()));
                } else {
                    callback.sendAction(new WriteValueAction(step, project.getId()));
                }
            }
        }
    }
}
