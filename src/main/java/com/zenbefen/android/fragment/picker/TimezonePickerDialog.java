/*
 * Presents a bottom-sheet wheel of time zones, preselects the zone passed in and reports the
 * chosen zone id when the sheet is closed. getTitle, createWheelAdapter and setupWheel are hooks
 * the base sheet calls. onChanged keeps the timezone field in step with the wheel, and
 * onSaveInstanceState and onCreateDialog carry that field across recreation under the same "tz"
 * key.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.wheel.TimeZoneAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class TimezonePickerDialog extends WheelBottomSheetFragment {

    public static TimezonePickerDialog newInstance(String timezone) {
        final TimezonePickerDialog fragment = new TimezonePickerDialog();

        final Bundle args = new Bundle(1);
        args.putString("tz", timezone);

        fragment.setArguments(args);
        return fragment;
    }

    public interface TimezoneSetListener {
        void onTimezoneSet(String timezone);
    }

    private String timezone;

    public TimezonePickerDialog() {
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringResources.prompt_timezone);
    }

    @Override
    protected AbstractWheelTextAdapter createWheelAdapter(Context context) {
        return new TimeZoneAdapter(context);
    }

    @Override
    protected void setupWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
        final TimeZoneAdapter timeZoneAdapter = (TimeZoneAdapter) adapter;
        // The stored zone is passed through ValueFormatter.formatTimeZoneById before lookup. If
        // the adapter finds no match it reports a negative index, and the first zone is then
        // selected so the wheel and adapter agree.
        timeZoneAdapter.setSelectedZoneId(ValueFormatter.formatTimeZoneById(timezone));

        int index = timeZoneAdapter.getSelectedIndex();
        if (index < 0) {
            index = 0;
            timeZoneAdapter.setSelectedIndex(index);
        }
        wheel.setCurrentItem(index);
    }

    @Override
    protected void onCloseClicked() {
        // The activity and the parent fragment are each told the zone if they implement the
        // listener.
        if (getActivity() instanceof TimezonePickerDialog.TimezoneSetListener) {
            ((TimezonePickerDialog.TimezoneSetListener) getActivity()).onTimezoneSet(timezone);
        }
        if (getParentFragment() instanceof TimezonePickerDialog.TimezoneSetListener) {
            ((TimezonePickerDialog.TimezoneSetListener) getParentFragment()).onTimezoneSet(timezone);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are used on first creation and saved state after recreation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            this.timezone = savedInstanceState.getString("tz");
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tz", this.timezone);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The cast relies on createWheelAdapter having returned a TimeZoneAdapter. The zone id is
        // read back only after the selection has moved.
        TimeZoneAdapter adapter = (TimeZoneAdapter) this.wheelAdapter;
        adapter.setSelectedIndex(newValue);

        timezone = adapter.getSelectedZoneId();
    }

}
