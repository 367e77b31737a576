/*
 * Placeholder tile for widget types that can't be shown: it displays the type's title and one of
 * two fixed messages, chosen by type, and needs no data or teardown.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;

public class NotSupportedWidgetAdapter extends WidgetAdapter {

    public NotSupportedWidgetAdapter() {
        super(AppResources.LayoutResources.control_not_supported);
    }

    @Override
    public void recycle(View rootView) {
    }

    @Override
    public void setChildrenEnabled(View rootView, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(rootView, project, widget, enabled);

        // Enabled shows the tile at full opacity. When disabled, the root is at 0.5, and the children at
        // 1 show at that same half opacity.
        rootView.setAlpha(enabled ? 1f : 0.5f);
        rootView.findViewById(AppResources.IdResources.title).setAlpha(1f);
        rootView.findViewById(AppResources.IdResources.value).setAlpha(1f);
    }

    /**
     * Nothing to load; everything shown comes from the widget type in onWidgetBound.
     */
    @Override
    protected void applyWidgetData(Context context, View mainView, Project project, final Widget widget) {
    }

    @Override
    public void onWidgetBound(View mainView, Project project, Widget widget) {
        WidgetType type = widget.getType();

        // The title is the string resource of the widget's type.
        String text = mainView.getResources().getString(type.getTitleResId());
        setTitle(mainView, text);

        TextView textView = ((TextView) mainView.findViewById(AppResources.IdResources.value));
        // ONE_AXIS_JOYSTICK and GRAPH have empty blocks with no break, so they fall through to
        // LOGGER and all three show prompt_not_supported; every other type shows prompt_cover.
        switch (type) {
            case ONE_AXIS_JOYSTICK: {
            }
            case GRAPH: {
            }
            case LOGGER: {
                textView.setText(AppResources.StringResources.prompt_not_supported);
                break;
            }
            default: {
                textView.setText(AppResources.StringResources.prompt_cover);
            }
        }
    }

    /**
     * The message colour comes from the theme's name label text style.
     */
    @Override
    protected void applyWidgetTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        EmojiAppCompatTextView valueView = ((EmojiAppCompatTextView) rootView.findViewById(AppResources.IdResources.value));

        int textColor = appTheme.parseColor(appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle()));
        valueView.setTextColor(textColor);
    }
}
