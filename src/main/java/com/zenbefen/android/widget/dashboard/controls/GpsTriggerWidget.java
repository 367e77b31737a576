/*
 * Shows a GPS trigger as a pin widget icon: the enter or exit drawable, chosen by the trigger's
 * setting, tinted with the widget color or, when device location is off, with the theme's disabled
 * GPS color.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.util.LocationUtils;
import com.zenbefen.android.widget.dashboard.adapters.PinWidgetAdapter;

public class GpsTriggerWidget extends PinWidgetAdapter {

    /**
     * Set by applyWidgetTheme and read at bind time.
     */
    private int disabledColor;

    public GpsTriggerWidget() {
        super(WidgetType.GPS_TRIGGER, R.drawable.gps_trigger_in);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        // The base bind runs first, then setIconWithColor applies the icon chosen here.
        super.onWidgetBound(view, project, widget);
        GPSTrigger gpsTrigger = (GPSTrigger) widget;
        int iconResId = gpsTrigger.isTriggerOnEnter() ? R.drawable.gps_trigger_in : R.drawable.gps_trigger_out;

        // Checked on every bind, so the tint follows the current location setting.
        boolean locationEnabled = LocationUtils.isLocationEnabled(view.getContext());

        setIconWithColor(view, iconResId, locationEnabled ? gpsTrigger.getColor() : disabledColor);
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme theme, Widget widget) {
        GPSStyle gpsStyle = theme.widget.gps;
        disabledColor = theme.parseColor(gpsStyle.disabledColor, gpsStyle.disabledAlpha);
    }

}
