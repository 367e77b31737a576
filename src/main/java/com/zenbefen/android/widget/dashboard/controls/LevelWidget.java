/*
 * Shows a value as a level bar under a header. onWidgetBound parses the value, maps it through the
 * widget's range when mapping is on, and sets the header text. It also sets the bar's progress and
 * max relative to min, its color from the palette gradient, and its animation time.
 * applyWidgetData only makes the bar vertical, and applyWidgetTheme styles it. The package-private
 * constructor lets classes in this package reuse the logic with another layout, and setHeaderValue
 * is protected so they can change the header.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

import java.text.DecimalFormat;

public class LevelWidget extends WidgetAdapter {

    /**
     * The pattern #.## shows at most two decimals, so 3.14159 appears as 3.14.
     */
    private final DecimalFormat decimalFormat = ValueFormatter.createFormat("#.##");

    LevelWidget(int layoutId, int emptyTitleResId) {
        super(layoutId, emptyTitleResId);
    }

    public LevelWidget() {
        this(AppResources.LayoutResources.control_level, WidgetType.LEVEL_DISPLAY.getEmptyTitleResId());
    }

    /**
     * Null or non-numeric text yields defValue, which onWidgetBound passes as min, so an
     * unreadable value draws an empty bar.
     */
    private static float parseFloatOrDefault(String value, float defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public void applyWidgetData(Context context, View widgetView, Project project, Widget widget) {
        LevelView level = (LevelView) widgetView.findViewById(AppResources.IdResources.level);
        level.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        LevelDisplay levelDisplay = (LevelDisplay) widget;

        String value = levelDisplay.getValue();
        boolean isMappingOn = levelDisplay.isRangeMappingOn();
        final float min = levelDisplay.getMin();
        float maxValue = levelDisplay.getMax();
        float floatValue = parseFloatOrDefault(value, min);
        // Integer.MIN_VALUE is treated as a missing value
        if (isMappingOn) {
            // With mapping on, a real reading is converted by ValueConverter.mapFloatFromRange,
            // while the missing-value marker skips mapping and becomes min.
            if (floatValue == (float) Integer.MIN_VALUE) {
                floatValue = min;
            } else {
                floatValue = ValueConverter.mapFloatFromRange(project, levelDisplay, floatValue);
            }
        } else if (floatValue == (float) Integer.MIN_VALUE) {
            floatValue = min;
        }

        // Progress and max are offsets from min. For example, min 10, max 110 and value 60 draw 50
        // of 100, which is half full.
        float currentProgress = floatValue - min;
        float progressMax = maxValue - min;

        // The header shows the possibly mapped value. The bound pin and whether the project is
        // inactive are passed to formatPinValueWithName with it.
        String formattedValue = decimalFormat.format(floatValue);
        setHeaderValue(widgetView, levelDisplay,
                ValueFormatter.formatPinValueWithName(HardwareModelsManager.getInstance().getPinByWidget(project, levelDisplay), formattedValue, !project.isActive()));

        LevelView level = (LevelView) widgetView.findViewById(AppResources.IdResources.level);

        level.setFlipped(levelDisplay.isAxisFlipOn());
        level.setMax(progressMax);
        level.setProgress(currentProgress);
        level.setColor(ColorUtils.getGradientColor(min, levelDisplay.getMax(), floatValue, levelDisplay.getColor(),
                ThemeManager.getInstance().getThemeForProject(project).getPalette()));

        int animationDuration;
        // A frequency of 0 uses the platform's medium animation time. Otherwise the duration is
        // four fifths of the frequency in integer math, so 1000 gives 800 and 1 gives 0.
        if (levelDisplay.getFrequency() == 0) {
            animationDuration = widgetView.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        } else {
            animationDuration = levelDisplay.getFrequency() * 4 / 5;
        }
        // The duration is set only when it changed.
        if (level.getMaxAnimationDuration() != animationDuration) {
            level.setMaxAnimationDuration(animationDuration);
        }
    }

    protected void setHeaderValue(View widgetView, LevelDisplay levelDisplay, String value) {
        WidgetHeaderView headerView = (WidgetHeaderView) widgetView.findViewById(AppResources.IdResources.header);
        setTitle(headerView, levelDisplay.getLabel());
        headerView.setValueText(value);
    }

    @Override
    protected void applyWidgetTheme(Context context,
                                    View widgetView, ThemeManager themeManager, AppTheme theme, Widget widget) {
        LevelView level = (LevelView) widgetView.findViewById(AppResources.IdResources.level);
        level.applyTheme(theme);
    }

    @Override
    public void recycle(View rootView) {
    }

}
