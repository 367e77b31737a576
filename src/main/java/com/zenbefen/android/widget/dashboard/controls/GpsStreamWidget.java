/*
 * Shows a GPS stream widget's latitude and longitude in two text fields. They are colored with the
 * widget color or, when device location is off, with the theme's disabled GPS color stored by
 * applyWidgetTheme. The value string is split into two coordinates, and a missing, unparsable or
 * out-of-range value shows the empty string resource in both fields.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.util.LocationUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;

import java.text.DecimalFormat;

public class GpsStreamWidget extends WidgetAdapter {

    /**
     * Set by applyWidgetTheme; onWidgetBound uses the last stored value.
     */
    private int disabledColor;

    private static final DecimalFormat COORDINATE_FORMAT;

    static {
        // Up to five decimal places, with trailing zeros dropped.
        COORDINATE_FORMAT = ValueFormatter.createFormat("#.#####");
    }

    public GpsStreamWidget() {
        super(R.layout.control_gps_stream, WidgetType.GPS_STREAMING.getEmptyTitleResId());
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {

    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme theme, Widget widget) {
        GPSStyle gpsStyle = theme.widget.gps;
        disabledColor = theme.parseColor(gpsStyle.disabledColor, gpsStyle.disabledAlpha);

        TextView latView = (TextView) view.findViewById(R.id.gps_lat);
        TextView lonView = (TextView) view.findViewById(R.id.gps_lon);

        // Both coordinates use the theme's name-label text style.
        TextStyle valueTextStyle = theme.getTextStyle(theme.widget.getNameLabelTextStyle());
        themeManager.applyTextStyle(latView, theme, valueTextStyle);
        themeManager.applyTextStyle(lonView, theme, valueTextStyle);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        GPSStream gpsStream = (GPSStream) widget;

        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);
        setTitle(headerView, widget.getLabel());
        headerView.setValueText(ValueFormatter.getPinNameIf(HardwareModelsManager.getInstance().getPinByWidget(project, gpsStream), !project.isActive()));


        TextView latView = (TextView) view.findViewById(R.id.gps_lat);
        TextView lonView = (TextView) view.findViewById(R.id.gps_lon);

        // Checked on every bind, so the color follows the current location setting.
        boolean locationEnabled = LocationUtils.isLocationEnabled(view.getContext());
        if (locationEnabled) {
            latView.setTextColor(gpsStream.getColor());
            lonView.setTextColor(gpsStream.getColor());
        } else {
            latView.setTextColor(disabledColor);
            lonView.setTextColor(disabledColor);
        }

        String value = gpsStream.getValue();
        if (TextUtils.isEmpty(value)) {
            latView.setText(R.string.empty);
            lonView.setText(R.string.empty);
        } else {
            String[] latlon = HardwareMessage.split(value);
            // A value with fewer than two parts shows empty; parts after the second are ignored.
            if (latlon.length < 2) {
                latView.setText(R.string.empty);
                lonView.setText(R.string.empty);
            } else {
                // The 1000 default lies outside both valid ranges, so an unparsable part empties
                // both fields.
                float lat = NumberParser.parseFloat(latlon[0], 1000.0F);
                float lon = NumberParser.parseFloat(latlon[1], 1000.0F);

                // A pair counts as valid only when |lat| is at most 90 and |lon| at most 180.
                if (Float.compare(Math.abs(lat), 90.0F) > 0 || Float.compare(Math.abs(lon), 180.0F) > 0) {
                    latView.setText(R.string.empty);
                    lonView.setText(R.string.empty);
                } else {
                    latView.setText(COORDINATE_FORMAT.format(lat));
                    lonView.setText(COORDINATE_FORMAT.format(lon));
                }
            }
        }
    }

    @Override
    public void recycle(View view) {

    }
}
