/*
 * Shows a timer widget's start time as the value text of a value-widget layout, prefixed with the
 * pin name when the project is inactive. onWidgetBound runs the base binding first, then sets the
 * value text, font size and colour itself. applyWidgetTheme sets the colour and stores it in a tag
 * that applyColor compares against on later binds.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.ValueWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.Locale;

/**
 * Control adapter to show time
 *
 */
public class TimerWidgetAdapter extends ValueWidgetAdapter {

    public TimerWidgetAdapter() {
        super(WidgetType.TIMER);
    }

    @Override
    protected void styleValueView(FontSizeDependentTextView valueView) {
        //reset padings
        valueView.setPaddingRelative(0, 0, 0, 0);
        //set center gravity value
        valueView.setGravity(Gravity.CENTER);
    }

    /**
     * Returns MEDIUM for every widget; onWidgetBound later switches the view to the timer's own
     * size when it differs.
     */
    @Override
    protected FontSize getFontSize(Widget widget) {
        return FontSize.MEDIUM;
    }

    @Override
    public void onWidgetBound(@NonNull View itemView, @NonNull Project project, @NonNull Widget widget) {
        super.onWidgetBound(itemView, project, widget);

        final Timer timer = (Timer) widget;

        final WidgetValueLayout widgetValueLayout = (WidgetValueLayout) itemView;
        final FontSizeDependentTextView valueView = widgetValueLayout.getValueView();

        //use time as a value
        Time time = Time.createTimeFromUTCToDefaultTZ(timer.getStartTime());
        // The start time is converted from UTC to the device's default zone and formatted by the
        // device's 24-hour setting.
        String timerTime = ValueFormatter.formatTime(time, DateFormat.is24HourFormat(itemView.getContext()));

        FontSize fontSize = timer.getFontSize();
        if (fontSize != valueView.getFontSize()) {
            valueView.setFontSize(fontSize);
        }

        // An active project shows the bare time. An inactive one shows "pin: time", so pin D5 at
        // 08:30 gives "D5: 08:30"; without a pin only the time is shown.
        boolean isActive = project.isActive();
        if (isActive) {
            valueView.setText(timerTime);
        } else {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, timer);
            if (pin == null) {
                valueView.setText(timerTime);
            } else {
                // An empty time is replaced by the empty-value string, so the text is never just
                // the pin name and a colon.
                if (TextUtils.isEmpty(timerTime)) {
                    timerTime = valueView.getResources().getString(StringResources.empty);
                }
                valueView.setText(String.format(Locale.ENGLISH, "%s: %s", pin.getName(), timerTime));
            }
        }

        //color
        applyColor(itemView, valueView, timer);
    }

    @Override
    protected void applyWidgetTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetTheme(context, rootView, themeManager, appTheme, widget);

        WidgetValueLayout widgetValueLayout = (WidgetValueLayout) rootView;
        Timer timerWidget = (Timer) widget;

        widgetValueLayout.getValueView().setTextColor(timerWidget.getColor());
        rootView.setTag(IdResources.tag_control_color, timerWidget.getColor());
    }

    /**
     * Repaints only when the tag is missing or holds a different colour, then records the new one.
     */
    private void applyColor(View rootView,
                            TextView value,
                            Timer timer) {
        Integer lastColor = (Integer) rootView.getTag(IdResources.tag_control_color);

        if (lastColor == null || lastColor != timer.getColor()) {
            value.setTextColor(timer.getColor());
            rootView.setTag(IdResources.tag_control_color, timer.getColor());
        }
    }

    /**
     * Nothing attached to the view needs releasing.
     */
    @Override
    public void recycle(@NonNull View itemView) {
    }
}
