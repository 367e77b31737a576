/*
 * Adapter for step widgets: two buttons move the value by the step size, clamping or wrapping it
 * within min and max, then update the header, store the value on the widget and send it through
 * the callback. Each button gets its own StepClickListener in applyWidgetData. setViewListener
 * gives the listener the callback, onWidgetBound binds project and step and refreshes icons and
 * header, and recycle clears the listener. A click does nothing until bindStep has run, and sends
 * nothing until setDataSource has run.
 */
package cc.zenbefen.appexport.widget.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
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

public class StepView extends WidgetAdapter {

    /**
     * One display format shared by both listeners and by updateStepValue, so a click and a rebind
     * show the value with the same precision.
     */
    private final DecimalFormat valueFormat = ValueFormatter.createFormat("#.##");

    StepView(WidgetType widgetType) {
        // Only STEP gets control_step; every other type gets the vertical layout.
        super(widgetType == WidgetType.STEP ? R.layout.control_step : R.layout.control_vertical_step, widgetType.getTitleResId());
    }

    public StepView() {
        this(WidgetType.STEP);
    }

    @Override
    protected void applyWidgetData(Context context, View rootView, Project project, Widget widget) {
        WidgetHeaderView headerView = (WidgetHeaderView)rootView.findViewById(R.id.header);

        OffsetImageButton minusButton = (OffsetImageButton)rootView.findViewById(R.id.button_minus);
        // The minus listener moves by -1 × step and the plus listener by +1 × step.
        minusButton.setOnClickListener(new StepClickListener(headerView, valueFormat, -1));

        OffsetImageButton plusButton = (OffsetImageButton)rootView.findViewById(R.id.button_plus);
        plusButton.setOnClickListener(new StepClickListener(headerView, valueFormat, 1));
    }

    @Override
    public void setViewListener(View root, WidgetCallback listener) {
        // Passes the callback to both listeners. The null checks cover views whose buttons or
        // listeners are not set up yet.
        super.setViewListener(root, listener);

        OffsetImageButton minusButton = (OffsetImageButton)root.findViewById(R.id.button_minus);
        if (minusButton != null && minusButton.getOnClickListener() != null) {
            ((StepClickListener) minusButton.getOnClickListener()).setDataSource(listener);
        }

        OffsetImageButton plusButton = (OffsetImageButton)root.findViewById(R.id.button_plus);
        if (plusButton != null && plusButton.getOnClickListener() != null) {
            ((StepClickListener) plusButton.getOnClickListener()).setDataSource(listener);
        }
    }

    @Override
    public void onWidgetBound(View rootView, Project project, Widget widget) {
        // This assumes applyWidgetData has already run on this view, because it casts the buttons'
        // existing click listeners and binds them.
        Step step = (Step)widget;

        WidgetHeaderView headerView = (WidgetHeaderView)rootView.findViewById(R.id.header);

        int color = step.getColor();

        OffsetImageButton minusButton = (OffsetImageButton)rootView.findViewById(R.id.button_minus);
        // With arrows on, the minus and plus drawables are used; with arrows off, the icons come
        // from getArrowIcon, which subclasses override.
        if (step.isArrowsOn()) {
            minusButton.setImageResource(R.drawable.minus_step);
        } else {
            minusButton.setImageResource(getArrowIcon(true));
        }
        // SRC_IN tints the icon's shape with the widget colour.
        minusButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((StepClickListener)minusButton.getOnClickListener()).bindStep(project, step);

        OffsetImageButton plusButton = (OffsetImageButton)rootView.findViewById(R.id.button_plus);
        if (step.isArrowsOn()) {
            plusButton.setImageResource(R.drawable.plus_step);
        } else {
            plusButton.setImageResource(getArrowIcon(false));
        }
        plusButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((StepClickListener)plusButton.getOnClickListener()).bindStep(project, step);

        updateStepValue(headerView, project, step);
    }

    /**
     * The title is always set, but the value text is set only when widget_value_enabled is true. A
     * null value shows min; for example, min 0 gives "0". With range mapping on, the stored value
     * is first mapped from the pin range.
     */
    private void updateStepValue(WidgetHeaderView headerView, Project project, Step step) {
        setHeaderTitle(headerView, step.getLabel());

        if (headerView.getResources().getBoolean(R.bool.widget_value_enabled)) {
            String value = step.getValue();
            float min = step.getMin();
            String newTextValue;
            if (value != null) {
                float floatValue;
                if (step.isRangeMappingOn()) {
                    Value newValue = new Value(value, PinType.VIRTUAL);
                    floatValue = ValueConverter.mapValueFromRange(project, step, newValue);
                } else {
                    floatValue = NumberParser.parseFloat(value, min);
                }

                newTextValue = valueFormat.format(floatValue);
            } else {
                newTextValue = valueFormat.format(min);
            }

            // The pin comes from the hardware model when one is found for this widget; otherwise
            // null is passed. The last flags tell the formatter whether the project is inactive.
            HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, step);
            headerView.setValueText(ValueFormatter.formatNamedPinValue(hardwareModel == null ? null : hardwareModel.getPin(step),
                    newTextValue, !project.isActive(), false));
        }
    }

    @Override
    public void recycle(View rootView) {
        // clear() drops the step and header, so after this a click returns immediately until
        // bindStep runs again; the data source and project stay set.
        OffsetImageButton minusButton = (OffsetImageButton) rootView.findViewById(R.id.button_minus);
        if (minusButton != null && minusButton.getOnClickListener() != null) {
            ((StepClickListener) minusButton.getOnClickListener()).clear();
        }

        OffsetImageButton plusButton = (OffsetImageButton) rootView.findViewById(R.id.button_plus);
        if (plusButton != null && plusButton.getOnClickListener() != null) {
            ((StepClickListener) plusButton.getOnClickListener()).clear();
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        Body body = appTheme.widgetSettings.body;
        // The divider takes its colour and alpha from the theme's widget body separator settings.
        int color = appTheme.parseColor(body.getSeparatorColor(), body.getSeparatorAlpha());
        rootView.findViewById(R.id.divider).setBackgroundColor(color);
    }

    protected int getArrowIcon(boolean minus) {
        // Horizontal steps use a left arrow for minus and arrow_step for plus; VerticalStepView
        // supplies up and down arrows.
        return minus ? R.drawable.ic_arrow_left : R.drawable.arrow_step;
    }

    /**
     * Click handler for one button. direction is -1 or +1, and step, project and dataSource are
     * set later by bindStep and setDataSource.
     */
    private static final class StepClickListener implements View.OnClickListener {

        /**
         * Read once at construction, so changing the resource later does not affect existing
         * listeners.
         */
        private final boolean hasValueView;
        private final int direction;

        /**
         * The stored value keeps up to five decimals, more than the two-decimal display, so
         * repeated small steps don't drift from rounding.
         */
        private final DecimalFormat precisionFormat = ValueFormatter.createFormat("#.#####");

        private Step step;
        private Project project;
        private WidgetHeaderView header;
        private WidgetCallback dataSource;
        private DecimalFormat valueFormat;

        StepClickListener(WidgetHeaderView header, DecimalFormat valueFormat, int direction) {
            this.header = header;
            this.direction = direction;
            this.valueFormat = valueFormat;

            Resources resources = header.getResources();
            this.hasValueView = resources.getBoolean(R.bool.widget_value_enabled);
        }

        void bindStep(Project project, Step step) {
            this.project = project;
            this.step = step;
        }

        void setDataSource(WidgetCallback dataSource) {
            this.dataSource = dataSource;
        }

        void clear() {
            this.step = null;
            this.header = null;
            this.valueFormat = null;
        }

        @Override
        public void onClick(View v) {
            // An unbound or cleared listener ignores clicks.
            if (step == null) {
                return;
            }

            float maxValue = step.getMax();
            float minValue = step.getMin();

            String value = step.getValue();
            float floatValue;
            // A null or empty value starts from min.
            if (TextUtils.isEmpty(value)) {
                floatValue = minValue;
            } else if (step.isRangeMappingOn()) {
                floatValue = ValueConverter.mapValueFromRange(project, step, new Value(value, PinType.VIRTUAL));
            } else {
                floatValue = NumberParser.parseFloat(value, minValue);
            }

            // Example: value "4", step 0.5, minus button: 4 + 0.5 × -1 = 3.5.
            float newValue = floatValue + (step.getStep() * direction);

            //normalizing min/max
            float targetMax = maxValue;
            float targetMin = minValue;

            // Swapping makes reversed ranges work; for example, min 10 and max 0 give bounds
            // 0..10.
            if (Float.compare(targetMin, targetMax) > 0) {
                float temp = targetMin;
                targetMin = targetMax;
                targetMax = temp;
            }

            // With loop on, overshooting max wraps to min and undershooting min wraps to max.
            // Example: range 0..10, step 1, value 10, plus gives 11, which wraps to 0; without
            // loop it clamps to 10.
            if (step.isLoopOn()) {
                if (Float.compare(newValue, targetMax) > 0) {
                    newValue = targetMin;
                }
                if (Float.compare(newValue, targetMin) < 0) {
                    newValue = targetMax;
                }
            } else {
                if (Float.compare(newValue, targetMax) > 0) {
                    newValue = targetMax;
                }
                if (Float.compare(newValue, targetMin) < 0) {
                    newValue = targetMin;
                }
            }

            // The header shows the value before it is mapped back to the pin range.
            if (hasValueView && header != null) {
                header.setValueText(valueFormat.format(newValue));
            }

            if (step.isRangeMappingOn()) {
                // With range mapping on, the value is converted back to the pin range before it is
                // stored.
                newValue = ValueConverter.mapFloatToRange(project, step, newValue);
            }

            // The widget's value is updated even when nothing is sent below.
            step.setValue(precisionFormat.format(newValue));

            // Sends only when a callback is set and a pin is configured (index ≥ 0 and a type).
            // With send-step on, only the increment is sent, for example "-0.5"; otherwise the
            // action is built from the step, whose value was just updated.
            if (dataSource != null && step.getPinIndex() >= 0 && step.getPinType() != null) {
                if (step.isSendStep()) {
                    dataSource.sendAction(new WriteValueAction(step, "" + (step.getStep() * direction), project.getId()));
                } else {
                    dataSource.sendAction(new WriteValueAction(step, project.getId()));
                }
            }
        }

    }

}
