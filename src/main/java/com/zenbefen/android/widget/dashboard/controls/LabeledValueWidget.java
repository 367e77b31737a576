/*
 * Renders a labeled value display. onWidgetBound fills the text through updateValueText, then
 * applies this widget's alignment and font size, while applyWidgetTheme styles the same value view
 * from the theme. updateValueText puts the widget's current value into its formatting template
 * wherever the pin placeholder pattern matches. Digital pins become HIGH or LOW, and other values
 * are formatted with the precision the placeholder carries. The text color comes from a gradient
 * between the widget's min and max, or from resolveColor, which picks one end of a palette
 * gradient when the configured color is one of four sentinel ints. When the project is not active,
 * the text is prefixed with the bound pin's name.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.themes.styles.widgets.ValueDisplayStyle;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.PinPatterns;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.widget.dashboard.adapters.ValueWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LabeledValueWidget extends ValueWidgetAdapter {

    /**
     * The compiled pattern is shared across calls, and each call creates its own Matcher from it.
     */
    public static final Pattern PLACEHOLDER_PATTERN = PinPatterns.pinPattern();

    public LabeledValueWidget() {
        super(WidgetType.LABELED_VALUE_DISPLAY);
    }

    /**
     * Start alignment and end ellipsis are only a default; onWidgetBound later replaces the
     * gravity from the widget's own alignment setting.
     */
    @Override
    protected void styleValueView(FontSizeDependentTextView valueView) {
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        // Base binding runs first, so the text, gravity and font size set below are applied on top
        // of it.
        super.onWidgetBound(view, project, widget);

        WidgetValueLayout valueLayout = (WidgetValueLayout) view;
        LabeledValueDisplay labeledValue = (LabeledValueDisplay) widget;
        FontSizeDependentTextView valueView = valueLayout.getValueView();

        updateValueText(project, labeledValue, valueView);

        // Any alignment other than LEFT or RIGHT keeps Gravity.CENTER.
        int gravity = Gravity.CENTER;
        switch (labeledValue.getTextAlignment()) {
            case LEFT: {
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            }
            case RIGHT: {
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            }
        }
        valueView.setGravity(gravity);

        FontSize fontSize = labeledValue.getFontSize();
        // The font size is written only when it differs from the view's current size.
        if (fontSize != valueView.getFontSize()) {
            valueView.setFontSize(fontSize);
        }
    }

    @Override
    protected void applyWidgetTheme(Context context,
                                    View widgetView, ThemeManager themeManager, AppTheme theme, Widget widget) {
        ValueDisplayStyle labeledValueStyle = theme.widget.labeledValue;
        // Themes without a dedicated labeled value style fall back to the generic value display
        // style.
        if (labeledValueStyle == null) {
            labeledValueStyle = theme.widget.valueDisplay;
        }
        WidgetValueLayout valueLayout = (WidgetValueLayout) widgetView;
        valueLayout.applyTheme(theme, theme.getTextStyle(labeledValueStyle.getValueTextStyle()));
        // The font size is written after applyTheme, so the widget's own size is the last value
        // set on the view.
        valueLayout.getValueView().setFontSize(((LabeledValueDisplay) widget).getFontSize());
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((LabeledValueDisplay) widget).getFontSize();
    }

    @Override
    public void recycle(View rootView) {
    }

    private void updateValueText(Project project, LabeledValueDisplay widget, TextView valueView) {
        int colorRange = widget.getColor();
        String widgetValue = widget.getValue();
        String formatting = widget.getValueFormatting();
        ThemePalette palette = ThemeManager.getInstance().getThemeForProject(project).getPalette();

        // A blank template defaults to "/pin/", so a widget without formatting still has a
        // template to match against.
        if (TextUtils.isEmpty(formatting)) {
            formatting = "/pin/";
        }

        // With no value yet, every placeholder match is removed and the leftover label text is
        // trimmed. That text is then shown in the low-end color from resolveColor.
        if (TextUtils.isEmpty(widgetValue)) {
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(formatting);
            if (matcher.find()) {
                formatting = matcher.replaceAll("").trim();
            }
            int seriesColor = resolveColor(palette, colorRange, false);

            // An active project shows only the text. An inactive one shows the pin name, a colon
            // and the text, and blank text is replaced by the empty string resource.
            if (project.isActive()) {
                valueView.setText(formatting);
            } else {
                Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, widget);
                if (pin == null) {
                    valueView.setText(formatting);
                } else {
                    if (TextUtils.isEmpty(formatting)) {
                        formatting = valueView.getResources().getString(AppResources.StringResources.empty);
                    }
                    valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), formatting));
                }
            }
            valueView.setTextColor(seriesColor);
            return;
        }

        Value value = null;
        // A digital value of "1" shows HIGH with the high-end color. Anything else, including "0",
        // shows LOW with the low-end color.
        if (widget.getPinType() == PinType.DIGITAL) {
            if ("1".equals(widgetValue)) {
                widgetValue = "HIGH";
                colorRange = resolveColor(palette, colorRange, true);
            } else {
                widgetValue = "LOW";
                colorRange = resolveColor(palette, colorRange, false);
            }
        } else {
            // A non-digital value is parsed into a Value only when a pin is set. Without a pin,
            // the raw text is substituted later and the color uses the low end.
            if (widget.isPinNotEmpty()) {
                value = new Value(widgetValue, widget.getPinType());
            } else {
                colorRange = resolveColor(palette, colorRange, false);
            }
        }

        Matcher matcher = PLACEHOLDER_PATTERN.matcher(formatting);

        if (matcher.find()) {
            if (value == null) {
                // quoteReplacement stops $ and backslash characters in the value from being read
                // as group references.
                formatting = matcher.replaceAll(Matcher.quoteReplacement(widgetValue));
            } else {
                // The precision comes from the first matched placeholder only, yet replaceAll puts
                // the same formatted value into every match.
                String precisionPattern = ValueFormatter.getPrecisionPattern(matcher.group());
                String formatValue = ValueConverter.formatValue(project, widget, value, precisionPattern);
                // Float.MIN_VALUE is the fallback that marks formatted text which does not parse
                // as a float; that text gets the low-end color. A number picks a color between the
                // widget's min and max.
                float floatValue = NumberParser.parseFloat(formatValue, Float.MIN_VALUE);
                if (floatValue == Float.MIN_VALUE) {
                    colorRange = resolveColor(palette, colorRange, false);
                } else {
                    colorRange = ColorUtils.getGradientColor(widget.getMin(), widget.getMax(), floatValue, colorRange, palette);
                }
                formatting = matcher.replaceAll(Matcher.quoteReplacement(formatValue));
            }
        } else {
            // A template with no placeholder is shown unchanged, without the value, in the low-end
            // color.
            colorRange = resolveColor(palette, colorRange, false);
        }

        // This repeats the active and inactive display of the empty-value branch, now using the
        // substituted text.
        if (project.isActive()) {
            valueView.setText(formatting);
        } else {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, widget);
            if (pin == null) {
                valueView.setText(formatting);
            } else {
                if (TextUtils.isEmpty(formatting)) {
                    formatting = valueView.getResources().getString(AppResources.StringResources.empty);
                }
                valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), formatting));
            }
        }
        valueView.setTextColor(colorRange);
    }

    // Special color values select the first or last color of a palette gradient
    private int resolveColor(ThemePalette palette, int seriesColor, boolean high) {
        // Integer.MAX_VALUE and Integer.MIN_VALUE select the warm and cold gradients. The values
        // one inside them, 2147483646 and -2147483647, select the reversed warm and cold
        // gradients.
        if (seriesColor == Integer.MAX_VALUE) {
            int[] warmGradient;
            if ((warmGradient = palette.getWarmGradient()) != null) {
                // high takes index 0 and low takes the last index. If the palette lacks that
                // gradient, the sentinel itself is returned as the color, and any non-sentinel
                // value passes through as a plain color.
                seriesColor = high ? warmGradient[0] : warmGradient[warmGradient.length - 1];
            }
        } else if (seriesColor == Integer.MIN_VALUE) {
            int[] coldGradient;
            if ((coldGradient = palette.getColdGradient()) != null) {
                seriesColor = high ? coldGradient[0] : coldGradient[coldGradient.length - 1];
            }
        } else if (seriesColor == 2147483646) {
            int[] warmGradient;
            if ((warmGradient = palette.getWarmGradientReversed()) != null) {
                seriesColor = high ? warmGradient[0] : warmGradient[warmGradient.length - 1];
            }
        } else if (seriesColor == -2147483647) {
            int[] coldGradient;
            if ((coldGradient = palette.getColdGradientReversed()) != null) {
                seriesColor = high ? coldGradient[0] : coldGradient[coldGradient.length - 1];
            }
        }
        return seriesColor;
    }
}
