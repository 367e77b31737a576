/*
 * Styles a header row of the device list. applyTheme fills the separator view with the theme's
 * separator color and alpha, and applies the label text style to the title.
 */
package cc.zenbefen.export.widget.devicestatus;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;

class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final View separator;

    HeaderViewHolder(View itemView) {
        super(itemView);

        separator = itemView.findViewById(R.id.separator);
        title = itemView.findViewById(R.id.title);
    }

    void applyTheme(AppTheme appTheme) {
        ThemeManager themeManager = ThemeManager.getInstance();

        ExportStyle exportStyle = appTheme.export;
        ExportStyle.ProjectMenuStyle projectMenuStyle = exportStyle.getProjectMenuStyle();

        // The separator color is computed with its own alpha, independent of the label style's
        // color.
        int color = appTheme.parseColor(projectMenuStyle.getSeparatorColor(),
                projectMenuStyle.getSeparatorAlpha());
        TextStyle style = appTheme.getTextStyle(projectMenuStyle.getLabelTextStyle());

        separator.setBackgroundColor(color);
        themeManager.applyTextStyle(title, appTheme, style);
    }

}
