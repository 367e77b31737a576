/*
 * Shows a menu widget as one text field with a dropdown icon at its end: the field shows the
 * chosen label, or a hint when no valid choice is set. The widget value is a 1-based number string
 * mapped to an entry of the label array. While the project is inactive, the text is prefixed with
 * the name of the pin HardwareModelsManager finds for the widget. iconColors remembers the last
 * icon tint per widget id so onWidgetBound recolours only on change, and applyWidgetData forgets
 * the entry so a fresh data bind tints again.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.adapters.ValueWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.Locale;

public class MenuWidget extends ValueWidgetAdapter {

    /**
     * Widget id to the last icon colour applied; a missing key reads as Integer.MIN_VALUE.
     */
    private final SparseIntArray iconColors = new SparseIntArray();

    public MenuWidget() {
        super(WidgetType.MENU);
    }

    @Override
    protected void applyWidgetData(Context context, View mainView, Project project, Widget widget) {
        super.applyWidgetData(context, mainView, project, widget);
        // Dropping the entry makes the next onWidgetBound tint the icon again.
        iconColors.delete(widget.getId());
    }

    /**
     * The icon is mutated and wrapped so tinting it does not change the drawable shared with other
     * views; it is placed at the end position, which onWidgetBound reads back as index 2.
     */
    @Override
    protected void styleValueView(FontSizeDependentTextView fontSizeDependentTextView) {
        Context context = fontSizeDependentTextView.getContext();
        fontSizeDependentTextView.setEllipsize(TextUtils.TruncateAt.END);
        fontSizeDependentTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        Drawable icon = ContextCompat.getDrawable(context, AppResources.DrawableResources.icn_menu_dropdown);
        if (icon != null) {
            icon = icon.mutate();
            icon = DrawableCompat.wrap(icon);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        fontSizeDependentTextView.setCompoundDrawablesRelative(null, null, icon, null);
        fontSizeDependentTextView.setBackgroundResource(AppResources.DrawableResources.edit_text_bg);
    }

    @Override
    public void onWidgetBound(View mainView, Project project, Widget widget) {
        super.onWidgetBound(mainView, project, widget);

        Menu menu = (Menu) widget;

        WidgetValueLayout valueLayout = (WidgetValueLayout) mainView;
        FontSizeDependentTextView value = valueLayout.getValueView();

        FontSize fontSize = menu.getFontSize();
        // The font size is set only when it differs from the view's current one.
        if (fontSize != value.getFontSize()) {
            value.setFontSize(fontSize);
        }

        boolean isSet = false;
        String menuValue = menu.getValue();
        if (!TextUtils.isEmpty(menuValue)) {
            // The value is 1-based: "2" gives index 1 and shows labels[1]; "0" or a number past
            // the label count fails the range check and the hint is shown.
            int index = NumberParser.parseInt(menuValue) - 1;
            String[] labels = menu.getLabels();
            if (index >= 0 && index < labels.length) {
                setLabelText(value, index, menu, project);
                isSet = true;
            }
        }

        if (!isSet) {
            setHintText(value, menu, project);
        }

        // recolor the dropdown icon only when the color has changed
        int iconColor = iconColors.get(menu.getId(), Integer.MIN_VALUE);
        int color = menu.getIconColor();
        // The relative drawables are start, top, end and bottom, so index 2 is the dropdown icon
        // set in styleValueView.
        if (iconColor != color) {
            iconColors.put(menu.getId(), color);
            Drawable[] drawables = value.getCompoundDrawablesRelative();
            drawables[2].mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Uses the widget's hint, or "Choose..." when it is empty; hint text is drawn in the widget
     * colour at alpha 122 of 255 so it looks dimmer than a chosen label.
     */
    private void setHintText(TextView textView, Menu menu, Project project) {
        String text = menu.getHint();
        if (TextUtils.isEmpty(text)) {
            text = "Choose...";
        }

        if (!project.isActive()) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, menu);
            if (pin != null) {
                // Locale.ENGLISH keeps the "pin: text" formatting the same on every device locale.
                text = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), text);
            }
        }

        textView.setText(text);
        textView.setTextColor(ColorUtils.setAlphaComponent(menu.getColor(), 122));
    }

    /**
     * Shows labels[labelIndex] in the full widget colour; an empty label falls back to a formatted
     * resource string with the 1-based position, e.g. index 2 gives 3.
     */
    private void setLabelText(TextView textView, int labelIndex, Menu menu, Project project) {
        String[] labels = menu.getLabels();
        String text = labels[labelIndex];
        if (TextUtils.isEmpty(text)) {
            text = textView.getResources().getString(AppResources.StringResources.format_menu_item_hint, labelIndex + 1);
        }

        if (!project.isActive()) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, menu);
            if (pin != null) {
                text = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), text);
            }
        }

        textView.setText(text);
        textView.setTextColor(menu.getColor());
    }

    /**
     * Gives the value field the theme's input-field background, 8 dp of side padding and icon gap,
     * and the widget's text colour.
     */
    @Override
    protected void applyWidgetTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetTheme(context, rootView, themeManager, appTheme, widget);

        WidgetValueLayout valueLayout = (WidgetValueLayout) rootView;
        FontSizeDependentTextView valueView = valueLayout.getValueView();
        ThemeHelper.applyInputFieldBackground(valueView, appTheme, appTheme.widgetSettings.inputField);

        int padding = (int) ThemeHelper.dpToPx(8, context);
        valueView.setPaddingRelative(padding, 0, padding, 0);
        valueView.setCompoundDrawablePadding(padding);
        valueView.setTextColor(((Menu) widget).getColor());
    }

    /**
     * The font size comes from the Menu widget itself.
     */
    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((Menu) widget).getFontSize();
    }

    /**
     * Nothing to release; entries in iconColors are kept until the next applyWidgetData for that
     * widget.
     */
    @Override
    public void recycle(View widgetView) {

    }

}
