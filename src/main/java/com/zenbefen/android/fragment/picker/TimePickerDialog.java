/*
 * Shows a themed dialog of wheels for picking an hour, a minute, an optional second and, in the
 * 12-hour layout, an AM/PM period, and edits the Time passed in through the fragment arguments.
 * createContentView positions the wheels from that Time, turning its 24-hour value into the
 * 12-hour display. Every wheel reports to onChanged, which writes the choice straight back into
 * the same Time and converts it back to 24 hours. The close action sends that Time to whichever of
 * the host activity and parent fragment implement TimeSetListener, and the reset action sends a
 * fresh Time instead. onSaveInstanceState and onCreateDialog carry the Time, tag and flags across
 * recreation.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.fragment.PickerThemedDialogFragment;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.wheel.AmPmAdapter;
import com.zenbefen.android.widget.wheel.TimeUnitAdapter;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public final class TimePickerDialog extends PickerThemedDialogFragment implements OnWheelChangedListener {

    /**
     * Packs the time, the sunset flag and the caller's tag into the arguments. The 24-hour and
     * seconds flags are not stored there and must be set through the setters before the dialog is
     * shown.
     */
    public static TimePickerDialog newInstance(Time time, boolean showSunsetSunrise, String tag) {
        final TimePickerDialog fragment = new TimePickerDialog();

        final Bundle args = new Bundle(3);
        {
            args.putString("tag", tag);
            args.putParcelable("timerdate", time);
            args.putBoolean("sunset", showSunsetSunrise);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant without sunrise/sunset entries that forces the 12-hour layout; setIs24Hour returns
     * the same instance so the call can be chained.
     */
    public static TimePickerDialog newInstance(Time time, String tag) {
        return TimePickerDialog.newInstance(time, false, tag)
                .setIs24Hour(false);
    }

    private WheelView periodWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;
    private AmPmAdapter periodAdapter;
    private TimeUnitAdapter hourAdapter;

    private String tag;
    private Time time;
    private boolean sunset;
    private boolean is24Hour;
    private boolean showSeconds;

    private Toolbar toolbar;

    /**
     * The host receives the picked time together with the tag given to newInstance, so one host
     * can tell several pickers apart.
     */
    public interface TimeSetListener {
        void onTimeSet(Time time, String tag);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        final Context context = inflater.getContext();
        // is24Hour picks the layout; periodWheel may be missing from the inflated layout, which is
        // why every later use checks it for null.
        final View view = inflater.inflate(is24Hour ?
                AppResources.LayoutResources.dlg_time_select_24h : AppResources.LayoutResources.dlg_time_select_12h, null);

        hourWheel = (WheelView) view.findViewById(AppResources.IdResources.wheel_hour);
        minuteWheel = (WheelView) view.findViewById(AppResources.IdResources.wheel_minute);
        secondWheel = (WheelView) view.findViewById(AppResources.IdResources.wheel_sec);
        periodWheel = (WheelView) view.findViewById(AppResources.IdResources.wheel_period);

        // A missing Time starts at 00:00:00, and a 'never' Time gets hour 0 so the hour wheel has
        // a real position.
        if (time == null) {
            time = new Time();
            time.setHour(0);
            time.setMin(0);
            time.setSec(0);
        } else if (time.isNever()) {
            time.setHour(0);
        }

        // hour adapter format; the sunset variants add negative sunrise/sunset entries
        int format;
        if (is24Hour) {
            format = sunset ? 4 : 2;
        } else {
            format = sunset ? 5 : 3;
        }
        // Converts the 24-hour value for the 12-hour display: 0 becomes 12 AM, 12 stays 12 PM, 15
        // becomes 3 PM and 9 stays 9 AM. Negative hours, the sunset entries, skip the conversion.
        int hourVal = time.isNever() ? 0 : time.getHour();
        boolean isAm = true;
        if (hourVal >= 0 && !is24Hour) {
            if (hourVal == 0) {
                hourVal = 12;
                isAm = true;
            } else if (hourVal >= 12) {
                if (hourVal > 12) {
                    hourVal -= 12;
                }
                isAm = false;
            } else {
                isAm = true;
            }
        }

        hourAdapter = new TimeUnitAdapter(context, format);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(true);
        // Minutes and seconds use the value itself as the wheel index, but the hour wheel is
        // positioned by looking the value up in its adapter.
        int selectedIndex = hourAdapter.indexOfValue(hourVal);
        hourWheel.setCurrentItem(selectedIndex);
        hourAdapter.setSelectedIndex(hourWheel.getCurrentItem());
        hourWheel.addChangingListener(this);


        // minutes format
        TimeUnitAdapter minAdapter = new TimeUnitAdapter(context, 1);
        minuteWheel.setViewAdapter(minAdapter);
        minuteWheel.setCyclic(true);
        // Negative minutes are clamped to 0 because the minute wheel's index is the minute itself;
        // seconds are handled the same way below.
        int min = Math.max(time.getMin(), 0);
        int currentMinutes = min;
        minuteWheel.setCurrentItem(currentMinutes);
        minAdapter.setSelectedIndex(minuteWheel.getCurrentItem());
        minuteWheel.addChangingListener(this);


        // seconds format
        TimeUnitAdapter secondsAdapter = new TimeUnitAdapter(context, 0);
        secondWheel.setViewAdapter(secondsAdapter);
        secondWheel.setCyclic(true);
        int second = Math.max(time.getSec(), 0);
        int currentSeconds = second;
        secondWheel.setCurrentItem(currentSeconds);
        secondsAdapter.setSelectedIndex(secondWheel.getCurrentItem());
        secondWheel.addChangingListener(this);


        if (periodWheel != null) {
            periodAdapter = new AmPmAdapter(context);
            periodWheel.setViewAdapter(periodAdapter);
            periodAdapter.setAm(isAm);
            periodWheel.setCurrentItem(isAm ? 0 : 1);
            periodWheel.addChangingListener(this);
        }

        // Hiding the seconds wheel also takes one unit off the container's weight sum, so the
        // visible wheels spread over the space it leaves. Its separator is hidden as well.
        if (!showSeconds) {
            LinearLayout wheelsContainer = ((LinearLayout) view.findViewById(AppResources.IdResources.layout_wheels));
            wheelsContainer.setWeightSum(wheelsContainer.getWeightSum() - 1);
            secondWheel.setVisibility(View.GONE);
            wheelsContainer.findViewById(AppResources.IdResources.separator_sec).setVisibility(View.GONE);
        }
        // When the stored time is a sunrise or sunset entry, the other wheels are made INVISIBLE
        // rather than GONE. They keep their space, so the layout stays put when onChanged shows
        // them again.
        if (sunset && (time.isSunset() || time.isSunrise())) {
            minuteWheel.setVisibility(View.INVISIBLE);
            if (showSeconds) {
                secondWheel.setVisibility(View.INVISIBLE);
            }
            if (periodWheel != null) {
                periodWheel.setVisibility(View.INVISIBLE);
            }
        }

        toolbar = (Toolbar) view.findViewById(AppResources.IdResources.toolbar);
        toolbar.setTitle(AppResources.StringResources.title_time_picker);
        toolbar.inflateMenu(AppResources.DialogLayoutResources.time_dialog);

        ActionMenuItemView closeItem = (ActionMenuItemView) view.findViewById(AppResources.IdResources.action_close);
        closeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog.this.notifyTimeSelected();
                TimePickerDialog.this.dismissAllowingStateLoss();
            }
        });
        ActionMenuItemView resetItem = (ActionMenuItemView) view.findViewById(AppResources.IdResources.action_reset);
        resetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset reports a brand-new default Time, not the edited one.
                TimePickerDialog.this.notifyTimeReset();
                TimePickerDialog.this.dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    protected void applyThemeStyle(View parent, AppTheme themeStyle) {
        super.applyThemeStyle(parent, themeStyle);

        ThemeHelper.applyToolbarTheme(toolbar, themeStyle);

        ActionMenuItemView closeItem = (ActionMenuItemView) parent.findViewById(AppResources.IdResources.action_close);
        ThemeHelper.styleHeaderText(closeItem, themeStyle);
        ActionMenuItemView resetItem = (ActionMenuItemView) parent.findViewById(AppResources.IdResources.action_reset);
        ThemeHelper.styleHeaderText(resetItem, themeStyle);

    }

    public TimePickerDialog setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
        return this;
    }

    public TimePickerDialog setShowSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
        return this;
    }

    /**
     * The activity and the parent fragment are each notified if they implement the listener, so
     * both can receive the same Time object.
     */
    private void notifyTimeSelected() {
        if (getActivity() instanceof TimeSetListener) {
            ((TimeSetListener) getActivity()).onTimeSet(time, tag);
        }
        if (getParentFragment() instanceof TimeSetListener) {
            ((TimeSetListener) getParentFragment()).onTimeSet(time, tag);
        }
    }

    /**
     * Each listener gets its own new Time, so no two listeners share an instance.
     */
    private void notifyTimeReset() {
        if (getActivity() instanceof TimeSetListener) {
            ((TimeSetListener) getActivity()).onTimeSet(new Time(), tag);
        }
        if (getParentFragment() instanceof TimeSetListener) {
            ((TimeSetListener) getParentFragment()).onTimeSet(new Time(), tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation the fragment arguments are read instead of saved state. The 24-hour
        // and seconds flags exist only in saved state, so at first they keep the setter values
        // (false unless set), while a restored instance falls back to true if a key is absent.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        } else {
            is24Hour = savedInstanceState.getBoolean("24Hour", true);
            showSeconds = savedInstanceState.getBoolean("secOn", true);
        }
        if (savedInstanceState != null) {
            this.tag = savedInstanceState.getString("tag");
            this.time = savedInstanceState.getParcelable("timerdate");
            this.sunset = savedInstanceState.getBoolean("sunset", false);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("timerdate", this.time);
        outState.putString("tag", this.tag);
        outState.putBoolean("sunset", this.sunset);
        // The 24-hour and seconds flags are saved here because onCreateDialog can recover them
        // only from saved state, never from the arguments.
        outState.putBoolean("24Hour", this.is24Hour);
        outState.putBoolean("secOn", showSeconds);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        hourWheel.removeChangingListener(this);
        minuteWheel.removeChangingListener(this);
        secondWheel.removeChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A period change updates the adapter's selection, reads its AM flag back and converts the
        // stored hour in place: with AM, 12 becomes 0 and 14 becomes 2; with PM, 9 becomes 21.
        // Negative sunset hours are left alone.
        if (wheel == periodWheel) {
            periodAdapter.setSelectedIndex(newValue);
            if (time.getHour() >= 0) {
                if (periodAdapter.isAm()) {
                    if (time.getHour() == 12) {
                        time.setHour(0);
                    } else if (time.getHour() > 12) {
                        time.setHour(time.getHour() - 12);
                    }
                } else {
                    if (time.getHour() < 12) {
                        time.setHour(time.getHour() + 12);
                    } else {
                        time.setHour(12);
                    }
                }
            }
            return;
        }

        ((TimeUnitAdapter) wheel.getViewAdapter()).setSelectedIndex(newValue);
        if (wheel == hourWheel) {
            // Without sunset entries the wheel index is taken as the hour. With them, the
            // adapter's value is read instead, and a negative value hides the other wheels while a
            // non-negative one shows them again.
            int hourValue = newValue;
            if (sunset) {
                hourValue = hourAdapter.getSelectedValue();
                if (hourValue < 0) {
                    minuteWheel.setVisibility(View.INVISIBLE);
                    if (showSeconds) {
                        secondWheel.setVisibility(View.INVISIBLE);
                    }
                    if (periodWheel != null) {
                        periodWheel.setVisibility(View.INVISIBLE);
                    }
                } else {
                    minuteWheel.setVisibility(View.VISIBLE);
                    if (showSeconds) {
                        secondWheel.setVisibility(View.VISIBLE);
                    }
                    if (periodWheel != null) {
                        periodWheel.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Turns the displayed 12-hour value back into 24 hours using the period adapter: 12 AM
            // gives 0, 12 PM stays 12 and 7 PM gives 19. With no period wheel the value is stored
            // unchanged.
            if (hourValue >= 0) {
                if (periodAdapter != null) {
                    if (periodAdapter.isAm()) {
                        if (hourValue == 12) {
                            hourValue = 0;
                        }
                    } else {
                        if (hourValue == 12) {
                            hourValue = 12;
                        } else {
                            hourValue = hourValue + 12;
                        }
                    }
                }
            }
            time.setHour(hourValue);
        } else if (wheel == minuteWheel) {
            // The minute and second indexes are their values, so they are stored directly.
            time.setMin(newValue);
        } else if (wheel == secondWheel) {
            time.setSec(newValue);
        }
    }

}
