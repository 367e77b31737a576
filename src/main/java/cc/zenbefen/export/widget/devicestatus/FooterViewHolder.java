/*
 * Styles a footer row of the device list. applyTheme gives the title a theme text style and tints
 * the icon with that style's color. Click handling for this row is attached by the adapter on
 * itemView, not here.
 */
package cc.zenbefen.export.widget.devicestatus;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;

class FooterViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final ImageView icon;

    FooterViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
    }

    void applyTheme(AppTheme appTheme) {
        ExportStyle exportStyle = appTheme.export;
        ThemeManager themeManager = ThemeManager.getInstance();
        TextStyle style = appTheme.getTextStyle(exportStyle.getProjectMenuStyle()
                .getDeviceAddTextStyle());
        themeManager.applyTextStyle(title, appTheme, style);

        // The color comes from the same text style applied to the title, so the icon and the title
        // share one color.
        int color = appTheme.parseColor(style);
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

}
