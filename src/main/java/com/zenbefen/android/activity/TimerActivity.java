/*
 * Edits a timer widget's start and stop times inside the shared edit-widget lifecycle. applyTheme
 * supplies the layout, initScrollView binds the two buttons and their labels, and onWidgetLoaded
 * converts the widget's stored UTC seconds into clock times in the device's default timezone. A
 * button click opens a TimePickerDialog keyed "start" or "stop". The result replaces the matching
 * field, refreshes that button, clears the timer and calls bindWidget, which writes both times
 * back as UTC seconds together with the widget's high and low values.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.fragment.picker.TimePickerDialog;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ValueFormatter;

/**
 * Timer widget settings activity
 */
public final class TimerActivity extends AbstractEditWidgetActivity
        implements TimePickerDialog.TimeSetListener {

    /**
     * Assigned in onWidgetLoaded; onTimeSet and bindWidget use it without a null check.
     */
    private Timer timer;
    private Button startButton;
    private Button stopButton;
    private TextView startLabel;
    private TextView stopLabel;
    /**
     * Times in the device's default zone; bindWidget converts them to UTC seconds before storing
     * them on the timer.
     */
    private Time startTime;
    private Time stopTime;

    /**
     * Re-read in onResume, because the system 24-hour setting can change while the screen is in
     * the background.
     */
    private boolean use24HourFormat;

    /**
     * The extras carry only the project id and the timer's id, not the timer itself.
     */
    public static Intent createIntent(Context context, int projId, Timer timer) {
        Intent intent = new Intent(context, TimerActivity.class);
        intent.putExtra("projId", projId);
        intent.putExtra("id", timer.getId());
        return intent;
    }

    @Override
    protected int applyTheme() {
        return AppResources.LayoutResources.act_timer;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        startButton = (Button) findViewById(AppResources.IdResources.button_start);
        stopButton = (Button) findViewById(AppResources.IdResources.button_stop);
        startLabel = (TextView) findViewById(AppResources.IdResources.label_start);
        stopLabel = (TextView) findViewById(AppResources.IdResources.label_stop);

        // Both buttons share one listener, which tells them apart by view id.
        startButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onWidgetLoaded(Widget widget) {
        super.onWidgetLoaded(widget);
        this.timer = (Timer) widget;

        // Converts the timer's stored UTC seconds into clock times in the device's default
        // timezone.
        this.startTime = Time.createTimeFromUTCToDefaultTZ(timer.getStartTime());
        this.stopTime = Time.createTimeFromUTCToDefaultTZ(timer.getStopTime());

        this.use24HourFormat = DateFormat.is24HourFormat(this);

        startButton.setText(ValueFormatter.formatTime(startTime, use24HourFormat));
        stopButton.setText(ValueFormatter.formatTime(stopTime, use24HourFormat));

        // A button is drawn as selected unless its time is "never".
        startButton.setSelected(!startTime.isNever());
        stopButton.setSelected(!stopTime.isNever());
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme appTheme = getAppTheme();

        ThemeHelper.applyBodyTheme(scrollView, appTheme);

        int bgColor = appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor());
        scrollView.setBackgroundColor(bgColor);

        ThemeHelper.applyInputFieldButtonStyle(startButton, appTheme);
        ThemeHelper.applyInputFieldButtonStyle(stopButton, appTheme);

        TextStyle labelTextStyle = appTheme.getTextStyle(appTheme.widgetSettings.timer.getIntervalBorderTextStyle());
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTextStyle(startLabel, appTheme, labelTextStyle);
        themeManager.applyTextStyle(stopLabel, appTheme, labelTextStyle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        use24HourFormat = DateFormat.is24HourFormat(this);
        startButton.setText(ValueFormatter.formatTime(startTime, use24HourFormat));
        stopButton.setText(ValueFormatter.formatTime(stopTime, use24HourFormat));

        startButton.setSelected(!startTime.isNever());
        stopButton.setSelected(!stopTime.isNever());
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click that is not from the start button is treated as a stop click.
            if (v.getId() == AppResources.IdResources.button_start) {
                onStartClicked();
            } else {
                onStopClicked();
            }
        }
    };


    private void onStartClicked() {
        // Passes a new Time built from the field rather than the field itself; the field changes
        // only when onTimeSet delivers a result.
        showTimeDialog(new Time(startTime), "start");
    }

    private void onStopClicked() {
        showTimeDialog(new Time(stopTime), "stop");
    }

    private void showTimeDialog(Time time, String key) {
        //prevent duplicates
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("time_select_dialog");

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        // Seconds are always shown, and the 24-hour mode follows the system setting.
        final TimePickerDialog timePickerFragment = TimePickerDialog.newInstance(time, key);
        timePickerFragment.setIs24Hour(use24HourFormat)
                .setShowSeconds(true)
                .show(ft, "time_select_dialog");
    }

    @Override
    public void onTimeSet(Time time, String key) {
        if ("start".equals(key)) {
            this.startTime = time;
            startButton.setText(ValueFormatter.formatTime(startTime, use24HourFormat));
            startButton.setSelected(!startTime.isNever());
        } else if ("stop".equals(key)) {
            this.stopTime = time;
            stopButton.setText(ValueFormatter.formatTime(stopTime, use24HourFormat));
            stopButton.setSelected(!stopTime.isNever());
        }
        timer.clear();
        bindWidget();
    }

    @Override
    protected void bindWidget() {
        int startSeconds = startTime.toSecondsInUTC();
        int stopTime = this.stopTime.toSecondsInUTC();

        timer.setStartTime(startSeconds);
        timer.setStartValue(String.valueOf(timer.getHigh()));
        timer.setStopTime(stopTime);
        timer.setStopValue(String.valueOf(timer.getLow()));
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.TIMER;
    }

}
