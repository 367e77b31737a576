/*
 * Renders a value display widget as one line of text whose content and color depend on the pin
 * type and the stored value. onWidgetBound lets the base adapter bind first, syncs the font size
 * from the widget model, then calls updateText. updateText picks the text and a palette or range
 * color in one pass, then prefixes the pin name while the project is not running. No per-view
 * state is kept, so recycle has nothing to release.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.ValueDisplay;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.ValueWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.text.DecimalFormat;
import java.util.Locale;

public class DigitDisplayWidget extends ValueWidgetAdapter {

    /**
     * Shared by every float value this instance formats; the #.## pattern keeps at most two
     * fraction digits and drops trailing zeros, so a mapped 12.0 shows as 12.
     */
    private final DecimalFormat valueFormat = ValueFormatter.createFormat("#.##");

    public DigitDisplayWidget() {
        super(WidgetType.DIGIT4_DISPLAY);
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView valueView) {
        // Padding is removed so the text can use the whole view, and text too long to fit is cut
        // with an ellipsis at the end.
        valueView.setPaddingRelative(0, 0, 0, 0);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        super.onWidgetBound(view, project, widget);
        WidgetValueLayout valueLayout = (WidgetValueLayout) view;
        ValueDisplay valueDisplay = (ValueDisplay) widget;

        final FontSizeDependentTextView valueView = valueLayout.getValueView();
        final FontSize fontSize = valueDisplay.getFontSize();
        // The view's font size is changed only when it differs from the model's setting.
        if (fontSize != valueView.getFontSize()) {
            valueView.setFontSize(fontSize);
        }

        updateText(project, valueDisplay, valueView);
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((ValueDisplay) widget).getFontSize();
    }

    @Override
    public void recycle(View view) {

    }

    private void updateText(Project project, ValueDisplay value, TextView textView) {
        String text;
        // Starts as the widget's own color; every branch below replaces it before it is applied at
        // the end.
        int color = value.getColor();
        // With no value, no assigned pin (index below zero) or no pin type, the raw value is shown
        // as is, possibly empty or null, with a palette color.
        if (TextUtils.isEmpty(value.getValue()) || value.getPinIndex() < 0 || value.getPinType() == null) {
            color = ColorUtils.getPaletteColor(ThemeManager.getInstance()
                    .getThemeForProject(project).getPalette(), color, true);
            text = value.getValue();
        } else {
            if (value.getPinType() == PinType.DIGITAL) {
                // Only the exact string "1" reads as HIGH; "0", "255" or any other text shows LOW,
                // and the two states request the palette color with opposite flags.
                if ("1".equals(value.getValue())) {
                    text = "HIGH";
                    color = ColorUtils.getPaletteColor(ThemeManager.getInstance()
                            .getThemeForProject(project).getPalette(), color, false);
                } else {
                    text = "LOW";
                    color = ColorUtils.getPaletteColor(ThemeManager.getInstance()
                            .getThemeForProject(project).getPalette(), color, true);
                }
            } else {
                // For non-digital pins the raw string is parsed as a Value for its pin type; the
                // integer check runs before the float check, so a whole number such as "42" stays
                // integral.
                final Value val = new Value(value.getValue(), value.getPinType());
                if (val.isLong()) {
                    // The parsed number goes through the project's range mapping, and the color is
                    // chosen by where the mapped result falls between the widget's min and max.
                    long mappedValue = ValueConverter.mapLongFromRange(project, value, val);
                    text = String.valueOf(mappedValue);
                    color = ColorUtils.getRangeColor(value.getMin(),
                            value.getMax(), mappedValue, color, ThemeManager.getInstance()
                                    .getThemeForProject(project).getPalette());
                } else if (val.isFloat()) {
                    float mappedValue = ValueConverter.mapValueFromRange(project, value, val);
                    color = ColorUtils.getRangeColor(value.getMin(),
                            value.getMax(), mappedValue, color, ThemeManager.getInstance()
                                    .getThemeForProject(project).getPalette());
                    text = valueFormat.format(mappedValue);
                } else {
                    // Neither an integer nor a float: the value's own string form is shown with a
                    // palette color.
                    text = val.toString();
                    color = ColorUtils.getPaletteColor(ThemeManager.getInstance()
                            .getThemeForProject(project).getPalette(), color, true);
                }
            }

        }

        // A running project shows the bare value; otherwise, if the hardware model knows the
        // widget's pin, its name goes in front, so pin V1 holding 12 reads "V1: 12".
        if (project.isActive()) {
            textView.setText(text);
        } else {
            HardwareModelsManager hardwareModelsManager = HardwareModelsManager.getInstance();
            Pin widgetPin = hardwareModelsManager.getPinByWidget(project, value);
            if (widgetPin == null) {
                textView.setText(text);
            } else {
                // An empty value is replaced by the empty-value string resource so the label never
                // ends in a bare colon.
                if (TextUtils.isEmpty(text)) {
                    text = textView.getResources().getString(R.string.empty);
                }
                textView.setText(String.format(Locale.ENGLISH, "%s: %s", widgetPin.getName(), text));
            }
        }
        // The color is applied after the text in every branch, labelled or not.
        textView.setTextColor(color);
    }

}
