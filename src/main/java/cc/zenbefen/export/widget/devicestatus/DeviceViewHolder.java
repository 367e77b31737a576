/*
 * Shows one device as a row with an icon, a name and a status line, and reports taps on the name
 * or the action button as the device's id. bind fills the row from a Device and remembers its id.
 * applyTheme sets the text styles and tints. onClick passes the remembered id to the listener set
 * with setListener, or does nothing if none is set.
 */
package cc.zenbefen.export.widget.devicestatus;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.OffsetImageButton;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

final class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final DateTimeFormatter timeFormatter;

    private final TextView title;
    private final TextView status;
    private final ImageView icon;
    private final OffsetImageButton actionButton;

    /**
     * Stays -1 until bind runs, so a click before binding reports -1.
     */
    private int deviceId = -1;

    private DeviceClickListener listener;

    DeviceViewHolder(View itemView) {
        super(itemView);

        // The time pattern follows the system 24-hour setting, read once when the holder is
        // created. Month names and the AM/PM marker always use the US locale.
        if (DateFormat.is24HourFormat(itemView.getContext())) {
            timeFormatter = DateTimeFormat.forPattern("HH:mm MMM d, yyyy").withLocale(Locale.US);
        } else {
            timeFormatter = DateTimeFormat.forPattern("hh:mm a MMM d, yyyy").withLocale(Locale.US);
        }

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        status = itemView.findViewById(R.id.status);

        actionButton = itemView.findViewById(R.id.action_option);
        actionButton.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    void setListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onDeviceClick(deviceId);
        }
    }

    /**
     * The color of the device-name style is also forced onto the status text, the action button
     * and the icon, so the description style contributes only its other text attributes.
     */
    void applyTheme(AppTheme appTheme) {
        ThemeManager themeManager = ThemeManager.getInstance();

        ExportStyle exportStyle = appTheme.export;
        ExportStyle.ProjectMenuStyle projectMenuStyle = exportStyle.getProjectMenuStyle();

        TextStyle titleStyle = appTheme.getTextStyle(projectMenuStyle.getDeviceNameTextStyle());
        int textColor = appTheme.parseColor(titleStyle.getColor(), titleStyle.getAlpha());

        themeManager.applyTextStyle(title, appTheme, titleStyle);

        TextStyle menuStyle = appTheme.getTextStyle(projectMenuStyle
                .getDeviceDescriptionTextStyle());

        themeManager.applyTextStyle(status, appTheme, menuStyle);
        status.setTextColor(textColor);

        actionButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }

    void bind(Device device) {
        deviceId = device.getId();

        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            title.setText(R.string.default_device_name);
        } else {
            title.setText(name);
        }

        icon.setImageResource(
                DeviceIcons.getIconRes(device.getIconName(), icon.getContext())
        );

        // Statuses other than ONLINE and OFFLINE leave the status text and alpha from whatever
        // device this reused holder showed before.
        if (device.getStatus() == Status.ONLINE) {
            long connectTime = device.getConnectTime();
            // A time of zero or less means no known connect time, so a fixed prompt is shown.
            // Otherwise the value is formatted by Joda as epoch milliseconds.
            if (connectTime <= 0) {
                status.setText(R.string.prompt_online);
            } else {
                status.setText(status.getResources().getString(R.string.format_online, timeFormatter.print(connectTime)));
            }

            title.setAlpha(1f);
            status.setAlpha(1f);
            icon.setAlpha(1f);
        } else if (device.getStatus() == Status.OFFLINE) {
            long lastUpdateTime = device.getLastUpdateTime();
            if (lastUpdateTime <= 0) {
                status.setText(R.string.prompt_offline_never);
            } else {
                status.setText(status.getResources().getString(R.string.format_offline, timeFormatter.print(lastUpdateTime)));
            }

            // Offline rows are dimmed to half opacity. The online branch resets the alpha to 1
            // because holders are reused across rows.
            title.setAlpha(0.5f);
            status.setAlpha(0.5f);
            icon.setAlpha(0.5f);
        }
    }

    interface DeviceClickListener {
        void onDeviceClick(int deviceId);
    }

}
