/*
 * Holds a section title row: its separator and title views are looked up once, applyTheme styles
 * them from the Wi-Fi scan screen style, and setTitle fills in the text on each bind.
 */
package cc.zenbefen.export.widget.wifiscan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;

/**
 * Header holder.
 *
 */
class WifiScanHeaderHolder extends RecyclerView.ViewHolder {

    private final View separator;
    private final TextView title;

    WifiScanHeaderHolder(View itemView) {
        super(itemView);
        this.separator = itemView.findViewById(R.id.separator);
        this.title = (TextView) itemView.findViewById(R.id.title);
    }

    /**
     * The adapter calls this only at creation and only when a theme name is set, so a rebind keeps
     * whatever style was applied then.
     */
    void applyTheme(AppTheme appTheme) {
        ThemeManager themeManager = ThemeManager.getInstance();

        ProvisioningStyle.WiFiScanScreenStyle wifiStyle =
            appTheme.provisioning.getWifiScanScreenStyle();

        int separatorColor = appTheme.parseColor(wifiStyle.getSeparatorColor(),
                wifiStyle.getSeparatorAlpha());
        separator.setBackgroundColor(separatorColor);

        TextStyle headerTextStyle = appTheme.getTextStyle(wifiStyle.getHeaderTextStyle());
        themeManager.applyTextStyle(title, appTheme, headerTextStyle);
    }

    void setTitle(String title) {
        this.title.setText(title);
    }
}
