/*
 * Draws an LED whose brightness is the widget's value read as a whole number. onWidgetBound sets
 * the title and uses that brightness twice: to pick a color along the widget's gradient over 0 to
 * 255, and as the view's alpha. applyWidgetTheme only passes the theme to the LED view, and
 * applyWidgetData does nothing, so every data change happens on bind.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Led;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.led.LEDStateView;

public class LedWidget extends WidgetAdapter {

    public LedWidget() {
        super(AppResources.LayoutResources.control_led, WidgetType.LED.getEmptyTitleResId());
    }

    @Override
    public void recycle(View rootView) {
    }

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        setTitle(widgetView, widget.getLabel());
        Led led = (Led) widget;

        LEDStateView ledView = (LEDStateView) widgetView.findViewById(AppResources.IdResources.led_state);
        // For example, the value "128" gives brightness 128. The color then sits halfway along the
        // 0 to 255 gradient, and the same 128 goes to setAlpha.
        int brightness = parseBrightness(led.getValue());
        ledView.setColor(ColorUtils.getGradientColor(0, 255, brightness, led.getColor(), ThemeManager.getInstance().getThemeForProject(project).getPalette()));
        ledView.setAlpha(brightness);
    }

    @Override
    public void applyWidgetData(Context context, View widgetView, Project project, Widget widget) {
    }

    @Override
    protected void applyWidgetTheme(Context context,
                                    View widgetView, ThemeManager themeManager, AppTheme theme, Widget widget) {
        LEDStateView ledView = (LEDStateView) widgetView.findViewById(AppResources.IdResources.led_state);
        ledView.setStyle(theme);
    }

    private int parseBrightness(String value) {
        // Null, or text with any non-digit such as "-5" or "12.5", yields 0. Digit-only text goes
        // to NumberParser.parseInt with 255 as its fallback.
        if (value == null || !TextUtils.isDigitsOnly(value)) {
            return 0;
        }
        return NumberParser.parseInt(value, 255);
    }

}
