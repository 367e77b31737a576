/*
 * Lets the user edit a time-input widget's schedule: a start time, and an optional stop time,
 * timezone and set of weekdays. onCreate resolves the project and widget from saved state or
 * intent extras and finishes if either is missing or the widget is not TIME_INPUT. It then fills
 * startTime, stopTime, timezoneName and days through loadTimes and hides each section the widget
 * does not allow. The picker dialogs call back onTimeSet and onTimezoneSet, which update the
 * fields, the buttons and the widget's start/stop seconds right away. Confirming with OK runs
 * saveChanges, which copies the day selection, builds the encoded value, sends it to the server
 * when a pin is set, and returns RESULT_OK with the widget id.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.fragment.picker.TimePickerDialog;
import com.zenbefen.android.fragment.picker.TimezonePickerDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.DaysSegmentedSwitch;
import com.zenbefen.android.widget.StyledOffsetButton;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;

import java.util.ArrayList;

public class TimeInputSetTimeActivity extends BaseActivity
        implements TimePickerDialog.TimeSetListener, TimezonePickerDialog.TimezoneSetListener {

    /**
     * Assigned only when the widget allows day-of-week selection; it stays null otherwise, which
     * saveChanges checks before reading days.
     */
    private DaysSegmentedSwitch daysSwitch;
    private StyledOffsetButton startButton;
    /**
     * Null unless the widget allows start/stop; applyThemeStyles checks for null before styling
     * it.
     */
    private StyledOffsetButton stopButton;
    /**
     * Null unless the widget allows a timezone; the timezone dialog can only be opened from this
     * button, so onTimezoneSet runs only when it exists.
     */
    private StyledOffsetButton timezoneButton;
    private TimeInput timeInput;
    /**
     * Clock times as seen in timezoneName; they are turned into seconds in that zone whenever they
     * are written to the widget.
     */
    private Time startTime;
    private Time stopTime;
    /**
     * After loadTimes this holds the ID of a zone that DateTimeZone.forID accepted, or the device
     * default zone's ID.
     */
    private String timezoneName;

    /**
     * Initial weekday selection copied out of the widget's day list by loadTimes.
     */
    private int[] days = new int[]{};
    private int projectId;
    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.act_time_input_set_time);

        initNavigation();

        // On first launch there is no saved state, so the ids come from the intent extras under
        // the same keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        // If neither source exists, both ids stay 0 and the project/widget lookups below decide
        // whether the screen closes.
        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt("widgetId");
            projectId = savedInstanceState.getInt("projectId");
        }

        ZenbefenApplication app = (ZenbefenApplication) getApplication();
        Project project = app.getProject(projectId);

        // Returning after finish() keeps the rest of setup from running against a null project.
        if (project == null) {
            finish();
            return;
        }

        Widget widget = project.getWidget(widgetId);
        // This type check is what makes the TimeInput cast below valid.
        if (widget == null || widget.getType() != WidgetType.TIME_INPUT) {
            finish();
            return;
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        this.timeInput = (TimeInput) widget;

        // Must run before the buttons are configured, because updateButton and the timezone label
        // read startTime, stopTime and timezoneName.
        loadTimes();

        if (timeInput.isDayOfWeekAllowed()) {
            daysSwitch = findViewById(AppResources.IdResources.days_switch);
            // Multi-selection, so any number of weekdays can be chosen.
            daysSwitch.setOneDaySelection(false);
            daysSwitch.setSelected(days);
        } else {
            findViewById(AppResources.IdResources.layout_days).setVisibility(View.GONE);
        }

        if (timeInput.isStartStopAllowed()) {
            stopButton = findViewById(AppResources.IdResources.button_stop);
            updateButton(stopButton, stopTime);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the stopTime field when the button is clicked, so the dialog opens on
                    // the most recently picked value.
                    showTimeDialog(stopTime, "stop");
                }
            });
        } else {
            findViewById(AppResources.IdResources.layout_stop).setVisibility(View.GONE);
        }

        if (timeInput.isTimezoneAllowed()) {
            timezoneButton = findViewById(AppResources.IdResources.button_timezone);
            timezoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimezoneDialog();
                }
            });
            timezoneButton.setText(ValueFormatter.formatTimeZoneById(timezoneName));
        } else {
            findViewById(AppResources.IdResources.layout_timezone).setVisibility(View.GONE);
        }

        // The start button has no capability check and is always shown.
        this.startButton = findViewById(AppResources.IdResources.button_start);
        updateButton(startButton, startTime);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(startTime, "start");
            }
        });

        toolbar.inflateMenu(AppResources.DialogLayoutResources.time_input_set_time);
        // Same handling as onOptionsItemSelected, for the menu inflated into the toolbar: OK saves
        // and closes, and home closes with RESULT_CANCELED.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == AppResources.IdResources.action_ok) {
                    saveChanges();
                    finish();
                    return true;
                } else if (itemId == android.R.id.home) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme appTheme = getAppTheme();

        // The OK item view exists only after the menu above has been inflated into the toolbar.
        ActionMenuItemView okButton = toolbar.findViewById(AppResources.IdResources.action_ok);
        TextStyle textStyle = appTheme.getTextStyle(appTheme.header.getTextStyle());
        ThemeManager.getInstance().applyTextStyle(okButton, appTheme, textStyle);

        ScrollView scrollView = findViewById(AppResources.IdResources.layout_top);

        ThemeHelper.applyBodyTheme(scrollView, appTheme);
        scrollView.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));

        // daysSwitch was assigned under this same condition in onCreate.
        if (timeInput.isDayOfWeekAllowed()) {
            daysSwitch.applyTheme(appTheme);
        }

        ThemeHelper.applyButtonTheme(startButton, appTheme);

        if (stopButton != null) {
            ThemeHelper.applyButtonTheme(stopButton, appTheme);
        }
        if (timezoneButton != null) {
            ThemeHelper.applyButtonTheme(timezoneButton, appTheme);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the ids are kept; on recreation, times and zone are rebuilt by loadTimes from the
        // widget, which onTimeSet and onTimezoneSet have already updated.
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("widgetId", widgetId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(AppResources.DialogLayoutResources.time_input_set_time, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == AppResources.IdResources.action_ok) {
            saveChanges();
            finish();
            return true;
        } else if (itemId == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any existing "tz_dialog" fragment is removed in the same transaction that shows the new one,
     * so only one timezone picker is open at a time.
     */
    public void showTimezoneDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("tz_dialog");

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        final TimezonePickerDialog timePickerFragment = TimezonePickerDialog.newInstance(timezoneName);
        timePickerFragment.show(ft, "tz_dialog");
    }

    @Override
    public void onTimezoneSet(String timezoneName) {
        this.timezoneName = timezoneName;

        timezoneButton.setText(ValueFormatter.formatTimeZoneById(timezoneName));
        timeInput.setStartAt(startTime.toSecondsInTZ(timezoneName));
        timeInput.setStopAt(stopTime.toSecondsInTZ(timezoneName));
        timeInput.setTzName(timezoneName);
    }

    /**
     * The key ("start" or "stop") travels with the dialog and comes back in onTimeSet to decide
     * which field the picked time replaces.
     */
    private void showTimeDialog(Time time, String key) {
        //prevent duplicates
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("time_select_dialog");

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        // Sunrise/sunset choices are offered only when the widget allows them.
        final TimePickerDialog timePickerFragment =
                TimePickerDialog.newInstance(time, timeInput.isSunsetSunriseAllowed(), key);
        timePickerFragment.setIs24Hour(timeInput.is24HourFormat())
                .setShowSeconds(timeInput.isSecondsAllowed())
                .show(ft, "time_select_dialog");
    }

    @Override
    public void onTimeSet(Time time, String key) {
        if ("start".equals(key)) {
            this.startTime = time;
            timeInput.setStartAt(startTime.toSecondsInTZ(timezoneName));
            updateButton(startButton, time);
        } else if ("stop".equals(key)) {
            this.stopTime = time;
            timeInput.setStopAt(stopTime.toSecondsInTZ(timezoneName));
            updateButton(stopButton, time);
        }
    }

    /**
     * Sunrise and sunset show a label instead of a clock time. Other times are formatted using the
     * widget's 24-hour and seconds settings. The button is drawn as selected unless the time is
     * "never".
     */
    private void updateButton(StyledOffsetButton button, Time time) {
        if (time.isSunrise()) {
            button.setText(AppResources.StringResources.sunrise);
        } else if (time.isSunset()) {
            button.setText(AppResources.StringResources.sunset);
        } else {
            button.setText(time.toString(timeInput.is24HourFormat(), timeInput.isSecondsAllowed()));
        }
        button.setSelected(!time.isNever());
    }

    /**
     * An empty stored zone name falls back to the device default. An ID that DateTimeZone.forID
     * rejects with IllegalArgumentException falls back the same way. The stored start/stop seconds
     * are then converted into clock times in the resulting zone.
     */
    private void loadTimes() {
        if (TextUtils.isEmpty(timeInput.getTzName())) {
            timezoneName = DateTimeZone.getDefault().getID();
        } else {
            DateTimeZone dateTimeZone;
            try {
                dateTimeZone = DateTimeZone.forID(timeInput.getTzName());
            } catch (IllegalArgumentException e) {
                dateTimeZone = DateTimeZone.getDefault();
            }
            this.timezoneName = dateTimeZone.getID();
        }

        this.startTime = Time.createTimeFromTZ(timeInput.getStartAt(), timezoneName);
        this.stopTime = Time.createTimeFromTZ(timeInput.getStopAt(), timezoneName);

        // Copies the widget's Integer day list into the int[] form that
        // DaysSegmentedSwitch.setSelected takes.
        int[] dest = new int[timeInput.getDays().size()];
        int index = 0;
        for (Integer num : timeInput.getDays()) {
            dest[index] = num;
            index++;
        }
        this.days = dest;
    }

    private void saveChanges() {
        // Days are written back only when the switch exists. This must happen before buildMessage,
        // which reads the days from the widget.
        if (daysSwitch != null) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int day : daysSwitch.getSelection()) {
                list.add(day);
            }
            timeInput.setDays(list);
        }

        timeInput.setValue(buildMessage());

        if (timeInput.isPinNotEmpty()) {
            // The server update is sent only when the widget has a pin. The widget's value is set
            // either way.
            sendServerAction(new WriteValueAction(timeInput, projectId));
        }

        // The caller gets the edited widget's id with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("widgetId", widgetId);
        setResult(RESULT_OK, intent);
    }

    private String buildMessage() {
        DateTimeZone dateTimeZone;
        // Checks the zone again. If it is rejected, the device default is used, and both
        // timezoneName and the button label are switched to it so that what the message contains
        // matches what is shown.
        try {
            dateTimeZone = DateTimeZone.forID(timezoneName);
        } catch (IllegalArgumentException e) {
            dateTimeZone = DateTimeZone.getDefault();

            timezoneName = dateTimeZone.getID();
            if (timezoneButton != null) {
                timezoneButton.setText(ValueFormatter.formatTimeZoneById(timezoneName));
            }
        }

        ArrayList<Integer> days = timeInput.getDays();
        // The days are comma-joined only when weekday selection is allowed and at least one day is
        // stored. For example, [1, 3, 5] becomes "1,3,5"; otherwise the string is empty.
        String daysString = "";
        if (timeInput.isDayOfWeekAllowed() && !days.isEmpty()) {
            daysString = StringUtils.join(days, ",");
        }

        // The last argument is the zone's current UTC offset converted from milliseconds to
        // seconds. UTC+2 gives 7200000 / 1000 = 7200, so it depends on whether daylight saving
        // applies at the moment of saving.
        return HardwareMessage.create(
                startTime.toSecondsInTZasString(timezoneName),
                stopTime.toSecondsInTZasString(timezoneName),
                timezoneName,
                daysString,
                dateTimeZone.getOffset(org.joda.time.DateTime.now()) / 1000);
    }
}
