/*
 * Binds a gauge widget's model to its header and gauge view in onWidgetBound, while
 * applyWidgetData and recycle do nothing. Each bind sets size, font, range and an animation time
 * derived from the push frequency. It then writes the current value, either as a plain number or
 * placed into the widget's own formatting text at the first pin-pattern match. The progress bar
 * and value text share one color interpolated from the resulting progress.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.PinPatterns;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.gauge.GaugeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GaugeWidget extends WidgetAdapter {

    /**
     * Built once from PinPatterns.pinPattern and matched in updateGaugeValue against the widget's
     * formatting text to find where the value goes.
     */
    public static final Pattern FORMATTING_PATTERN;

    public GaugeWidget() {
        super(R.layout.control_gauge, WidgetType.GAUGE.getEmptyTitleResId());
    }

    static {
        FORMATTING_PATTERN = PinPatterns.pinPattern();
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {

    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme theme, Widget widget) {
        GaugeView gaugeView = (GaugeView) view.findViewById(R.id.gauge);
        gaugeView.applyTheme(theme);
    }

    @Override
    public void recycle(View view) {

    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        Gauge gauge = (Gauge) widget;

        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);
        GaugeView gaugeView = (GaugeView) view.findViewById(R.id.gauge);

        gaugeView.setViewSize(gauge.getWidth(), gauge.getHeight());

        FontSize fontSize = gauge.getFontSize();
        // Set only when different, so rebinding with the same font leaves the view as it is.
        if (gaugeView.getFontSize() != fontSize) {
            gaugeView.setFontSize(fontSize);
        }

        setTitle(headerView, widget.getLabel());

        // The pin name shows in the header only while the project is not active.
        headerView.setValueText(ValueFormatter.getPinNameIf(HardwareModelsManager.getInstance().getPinByWidget(project, gauge), !project.isActive()));

        gaugeView.setMin(gauge.getMin());
        gaugeView.setMax(gauge.getMax());

        int animationDuration;
        // A frequency of 0 uses the platform's medium animation time.
        if (gauge.getFrequency() == 0) {
            animationDuration = view.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        } else {
            //set animation duration to 4/5 of push period
            animationDuration = gauge.getFrequency() * 4 / 5;
            //adjust animation duration according to a maximum long animation duration
            int configLongAnimTime = view.getResources().getInteger(android.R.integer.config_longAnimTime);
            // For example, frequency 1000 gives 800, which is then capped at the platform's long
            // animation time; integer division makes frequency 1 give 0.
            animationDuration = Math.min(animationDuration, configLongAnimTime);
        }

        // Like the font, written only when it changes.
        if (gaugeView.getMaxAnimationDuration() != animationDuration) {
            gaugeView.setMaxAnimationDuration(animationDuration);
        }

        // With no pin the gauge rests at min and shows the literal TEST.
        if (gauge.isPinEmpty()) {
            gaugeView.setProgressInternal(gauge.getMin(), project.isActive());
            gaugeView.setProgressText("TEST");
        } else {
            Value value = new Value(gauge.getValue(), gauge.getPinType());
            updateGaugeValue(gaugeView, project, gauge, value);
        }

        // Reads the progress after it was set above, with min and max truncated to int, so a max
        // of 99.9 is passed as 99; the palette comes from the project's theme.
        final int progressColor = ColorUtils.interpolateColor(
                (int) gaugeView.getMin(),
                (int) gaugeView.getMax(),
                gaugeView.getProgress(),
                gauge.getColor(),
                ThemeManager.getInstance().getThemeForProject(project).getPalette());
        //setting same color for progress bar and text
        gaugeView.setProgressColor(progressColor);
        gaugeView.setValueTextColor(progressColor);
    }

    /**
     * Chooses by formatting text (empty or not) and by value kind (float, long, other); each path
     * sets the progress to the range-mapped value and then sets a text.
     */
    private void updateGaugeValue(final GaugeView gaugeView, Project project, Gauge gauge, Value value) {
        String patternOrEmpty = gauge.getValueFormatting();
        if (TextUtils.isEmpty(patternOrEmpty)) {
            // Floats are mapped through the project and widget ranges before being shown as
            // progress.
            if (value.isFloat()) {
                float val = ValueConverter.mapValueFromRange(project, gauge, value);
                gaugeView.setProgressInternal(
                        val,
                        project.isActive());
                //no need to round. it will be rounded during formatting
                gaugeView.setProgressText(ValueConverter.formatValue(project, gauge, value, "#.##"));
            } else if (value.isLong()) {
                // Longs take the same path through the long mapper.
                long val = ValueConverter.mapLongFromRange(project, gauge, value);
                gaugeView.setProgressInternal(
                        val,
                        project.isActive());
                gaugeView.setProgressText(ValueConverter.formatValue(project, gauge, value, "#.##"));
            } else {
                // A value that is neither float nor long shows min with the empty-field prompt.
                gaugeView.setProgressInternal(gauge.getMin(), project.isActive());
                gaugeView.setProgressText(gaugeView.getResources().getString(R.string.prompt_field_empty));
            }
        } else {
            if (value.isFloat()) {
                float val = ValueConverter.mapValueFromRange(project, gauge, value);
                gaugeView.setProgressInternal(
                        val,
                        project.isActive());
                // Only the first match in the formatting text is used.
                Matcher specifierMatcher = FORMATTING_PATTERN.matcher(patternOrEmpty);
                if (specifierMatcher.find()) {
                    // Floats take their precision pattern from the matched specifier.
                    String valueStr = ValueConverter.formatValue(project, gauge, value, ValueFormatter.getPrecisionPattern(specifierMatcher.group()));
                    int start = specifierMatcher.start();
                    // quoteReplacement keeps a $ or backslash in the value from being read as a
                    // group reference. start and end mark the value inside the full text; for
                    // example, a match at 5 with value "23.5" gives 5 to 9.
                    gaugeView.setValueText(specifierMatcher.replaceFirst(Matcher.quoteReplacement(valueStr)), valueStr, start, start + valueStr.length());
                } else {
                    //no need to round. it will be rounded during formatting
                    gaugeView.setProgressText(ValueConverter.formatValue(project, gauge, value, "#.##"));
                }
            } else if (value.isLong()) {
                long val = ValueConverter.mapLongFromRange(project, gauge, value);
                gaugeView.setProgressInternal(
                        val,
                        project.isActive());
                Matcher specifierMatcher = FORMATTING_PATTERN.matcher(patternOrEmpty);
                if (specifierMatcher.find()) {
                    // Longs use #.## whatever the specifier says.
                    String valueStr = ValueConverter.formatValue(project, gauge, value, "#.##");
                    int start = specifierMatcher.start();
                    gaugeView.setValueText(specifierMatcher.replaceFirst(Matcher.quoteReplacement(valueStr)), valueStr, start, start + valueStr.length());
                } else {
                    // Formatting text without a match falls back to the plain number.
                    gaugeView.setProgressText(ValueConverter.formatValue(project, gauge, value, "#.##"));
                }
            } else {
                gaugeView.setProgressInternal(gauge.getMin(), project.isActive());
                gaugeView.setProgressText(gaugeView.getResources().getString(R.string.prompt_field_empty));
            }
        }
    }

}
