/*
 * Lets the user pick the time zone of an RTC widget. A button shows the widget's zone id formatted
 * by ValueFormatter and opens a TimezonePickerDialog seeded with that id. The choice comes back
 * through onTimezoneSet, which writes it straight into the widget and refreshes the label, so
 * bindWidget has nothing left to copy.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.fragment.picker.TimezonePickerDialog;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ValueFormatter;

import cc.zenbefen.export.R;

/**
 * Settings screen for the RTC widget.
 */
public final class RTCEditActivity extends AbstractEditWidgetActivity
        implements TimezonePickerDialog.TimezoneSetListener {

    private RTC rtc;
    private Button timezoneButton;

    public static Intent createIntent(Context context, int projectId, RTC rtc) {
        Intent intent = new Intent(context, RTCEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", rtc.getId());
        return intent;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();
        timezoneButton = (Button) findViewById(R.id.button_timezone);
        timezoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneDialog();
            }
        });
    }

    @Override
    protected void onWidgetLoaded(Widget widget) {
        super.onWidgetLoaded(widget);

        // showTimezoneDialog and onTimezoneSet both read rtc, which is assigned here from the
        // loaded widget.
        rtc = (RTC) getWidget();
        timezoneButton.setText(ValueFormatter.formatTimeZoneById(rtc.getTzName()));
    }

    /**
     * Empty because the time zone is written to the widget as soon as it is chosen.
     */
    @Override
    protected void bindWidget() {

    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme theme = getAppTheme();
        ThemeHelper.applyInputFieldButtonStyle(timezoneButton, theme);
    }

    @Override
    protected int applyTheme() {
        return R.layout.act_export_edit_rtc;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.RTC;
    }

    public void showTimezoneDialog() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag(TIMEZONE_TAG);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removing any dialog under TIMEZONE_TAG in the same transaction leaves a single picker
        // even after repeated taps.
        if (dialog != null) {
            ft.remove(dialog);
        }

        TimezonePickerDialog.newInstance(rtc.getTzName()).show(ft, TIMEZONE_TAG);
    }

    @Override
    public void onTimezoneSet(String timezone) {
        // Stores the zone id exactly as given and formats it only for the button text.
        rtc.setTzName(timezone);
        timezoneButton.setText(ValueFormatter.formatTimeZoneById(timezone));
    }

    private static final String TIMEZONE_TAG = "tz_dialog";
}
