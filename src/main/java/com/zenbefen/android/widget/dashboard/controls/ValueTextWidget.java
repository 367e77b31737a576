/*
 * Shows a one-pin sensor value as large, left-aligned, end-ellipsized text. The value is formatted
 * with a unit chosen by widget type, and the pin name is added in front while the project is not
 * active. Empty values show the empty string resource instead. Widgets that carry a color also
 * tint the text with it, whether or not they have one pin.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;
import com.zenbefen.android.widget.dashboard.adapters.ValueWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.Locale;

class ValueTextWidget extends ValueWidgetAdapter {

    ValueTextWidget(WidgetType widgetType) {
        super(widgetType);
    }

    /**
     * PROXIMITY returns the near prompt for "1" and the far prompt for anything else. Barometer,
     * temperature and light wrap the value in their format strings, humidity appends a percent
     * sign, and other types return the value unchanged.
     */
    private static String formatValue(Context context, String value, Widget widget) {
        switch (widget.getType()) {
            case PROXIMITY:
                return "1".equals(value) ?
                        context.getString(AppResources.StringResources.prompt_near) : context.getString(AppResources.StringResources.prompt_far);
            case BAROMETER:
                value = context.getString(AppResources.StringResources.format_barometer, value);
                break;
            case TEMPERATURE:
                if (((TemperatureSensor) widget).isCelsius()) {
                    value = context.getString(AppResources.StringResources.format_celsius, value);
                } else {
                    value = context.getString(AppResources.StringResources.format_fahrenheit, value);
                }
                break;
            case LIGHT:
                value = context.getString(AppResources.StringResources.format_lux, value);
                break;
            case HUMIDITY:
                // "%%" is a literal percent sign, so "45" becomes "45%".
                value = String.format("%s%%", value);
                break;
            default:
        }
        return value;
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return FontSize.LARGE;
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView textView) {
        textView.setPaddingRelative(0, 0, 0, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setFontSize(FontSize.LARGE);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        // The base binding runs first, and the value view is then filled in below.
        super.onWidgetBound(view, project, widget);
        FontSizeDependentTextView valueText = ((WidgetValueLayout) view).getValueView();
        if (widget instanceof OnePinWidget) {
            String value = ((OnePinWidget) widget).getValue();
            String formattedValue;
            // Null or empty values show the empty string resource and skip formatValue.
            if (TextUtils.isEmpty(value)) {
                formattedValue = valueText.getResources().getString(AppResources.StringResources.empty);
            } else {
                formattedValue = formatValue(valueText.getContext(), value, widget);
            }
            //While the project is not running, prefix the value with the pin name
            if (project.isActive()) {
                valueText.setText(formattedValue);
            } else {
                Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, (OnePinWidget) widget);
                if (pin == null) {
                    valueText.setText(formattedValue);
                } else {
                    // Locale.ENGLISH keeps the prefix format fixed, for example "A0: 45%".
                    valueText.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), formattedValue));
                }
            }
        }
        // This check is separate from the one-pin branch, so the text is tinted for any
        // ColorWidget.
        if (widget instanceof ColorWidget) {
            int color = ((ColorWidget) widget).getColor();
            valueText.setTextColor(color);
        }
    }

}
