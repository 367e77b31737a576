/*
 * Binds one network row: the title shows the SSID, and the icon shows either a fixed resource or a
 * layered signal-strength drawable tinted from the theme. bind reads iconColor, iconAlpha and
 * notSupportedAlpha, which only applyTheme sets; without it, iconColor stays -1 (opaque white) and
 * both alphas stay 1. Clicks report the SSID and supported flag from the most recent bind.
 */
package cc.zenbefen.export.widget.wifiscan;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;

/**
 * Holder for a wifi network list item.
 *
 */
final class WifiScanItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView title;
    private final ImageView icon;

    private OnWifiItemClickListener listener;

    private String ssid;
    private boolean supported;
    private int iconResId;

    private int iconColor = -1;
    private float iconAlpha = 1.f;
    private float notSupportedAlpha = 1.f;

    /**
     * The adapter passes its defaultColor here as the starting icon resource; setIconResId may
     * replace it before a bind.
     */
    WifiScanItemHolder(View itemView, int iconResId) {
        super(itemView);
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.iconResId = iconResId;
        itemView.setOnClickListener(this);
    }

    /**
     * Maps the 0 to 9 level onto five icons; for example, 7 gives three bars and 0 gives the
     * no-signal icon.
     */
    private static int getWifiSignalIcon(int signalLevel) {
        if (signalLevel >= 8) {
            return R.drawable.icn_wifi_full;
        } else if (signalLevel >= 6) {
            return R.drawable.icn_wifi_three;
        } else if (signalLevel >= 4) {
            return R.drawable.icn_wifi_two;
        } else if (signalLevel >= 1) {
            return R.drawable.icn_wifi_one;
        }
        return R.drawable.icn_no_wifi;
    }

    private static Drawable buildSignalDrawable(Context context, int signalLevel,
                                                int color, float iconAlpha,
                                                float notSupportedAlpha) {
        // A full-strength icon underneath shows the bars the signal does not reach, faded by
        // iconAlpha times notSupportedAlpha; 0.3 and 0.5 give an alpha of (int)(0.15 * 255) = 38.
        Drawable background = DrawableCompat.wrap(ContextCompat.getDrawable(context,
                R.drawable.icn_wifi_full));
        DrawableCompat.setTint(background, ColorUtils.setAlphaComponent(color, (int) (iconAlpha * notSupportedAlpha * 255)));

        Drawable signal =
            DrawableCompat.wrap(ContextCompat.getDrawable(context, getWifiSignalIcon(signalLevel)));
        // At exactly 1, the tint keeps color unchanged, including its own alpha; otherwise its
        // alpha becomes notSupportedAlpha * 255.
        if (Float.compare(notSupportedAlpha, 1.f) != 0) {
            DrawableCompat.setTint(signal, ColorUtils.setAlphaComponent(color, (int) (notSupportedAlpha * 255)));
        } else {
            DrawableCompat.setTint(signal, color);
        }

        return new LayerDrawable(new Drawable[] {background, signal});
    }

    /*package*/ void setListener(OnWifiItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // ssid is null until the first bind, so a tap before then does nothing.
        if (listener != null && ssid != null) {
            listener.onItemClick(ssid, supported);
        }
    }

    /*package*/ void applyTheme(AppTheme appTheme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        ProvisioningStyle.WiFiScanScreenStyle wifiStyle =
            appTheme.provisioning.getWifiScanScreenStyle();

        TextStyle deviceNameTextStyle = appTheme.getTextStyle(wifiStyle.getDeviceNameTextStyle());
        themeManager.applyTextStyle(title, appTheme, deviceNameTextStyle);

        iconColor = appTheme.parseColor(wifiStyle.getDeviceIconColor());
        iconAlpha = wifiStyle.getDeviceIconAlpha();
        icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        notSupportedAlpha =
            appTheme.provisioning.getWifiScanScreenStyle().getNotSupportDeviceAlpha();
    }

    /*package*/ void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    void bind(WifiNetwork wifiNetwork, boolean supported) {
        this.ssid = wifiNetwork.ssid;
        this.supported = supported;

        title.setText(ssid);

        int accentColor = iconColor;
        float alpha = notSupportedAlpha;

        if (supported) {
            title.setAlpha(1f);

            // -1 selects the signal drawable instead of a fixed icon.
            if (iconResId != -1) {
                icon.setImageResource(iconResId);
                icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                icon.setAlpha(1f);
            } else {
                // The SRC_IN filter from applyTheme would repaint the layered drawable in one
                // colour, so it is cleared first.
                icon.clearColorFilter();
                icon.setImageDrawable(buildSignalDrawable(icon.getContext(),
                        wifiNetwork.signalLevel, accentColor, iconAlpha, 1f));
            }
        } else {
            // Unsupported rows dim their title by notSupportedAlpha, matching the faded icon
            // layers.
            title.setAlpha(alpha);
            icon.clearColorFilter();
            icon.setImageDrawable(buildSignalDrawable(icon.getContext(),
                    wifiNetwork.signalLevel, accentColor, iconAlpha, alpha));
        }
    }

    /*package*/ interface OnWifiItemClickListener {

        void onItemClick(String ssid, boolean supported);

    }
}
