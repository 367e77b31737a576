/*
 * Shows legend entries that stack each stream's title, with its icon, above a line for its current
 * value. Each entry is a vertical LinearLayout whose two text views are found again through the
 * IdResources title and value ids. Items are ValueItem instances that store the latest value text
 * and color, so setValue can record a value and bindLegendView can show it again later. Value text
 * appears only while an item is visible and live; otherwise the value line is cleared. setTheme
 * extends the base theme with a value text style and a translucent background.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zenbefen.export.AppResources.IdResources;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;

/**
 * Legend layout showing each stream's title together with its current value.
 */
public class ValuesLayout extends LegendLayout {

    /**
     * Assigned in setTheme and used by createValueView and applyThemeToView, so it is null until
     * setTheme runs.
     */
    private TextStyle valueTextStyle;

    public ValuesLayout(Context context) {
        super(context);
    }

    public ValuesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValuesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTheme(AppTheme theme) {
        super.setTheme(theme);

        SuperGraphStyle graphStyle = theme.widget.superGraph;
        valueTextStyle = new TextStyle(theme.getTextStyle(graphStyle.getValueTextStyle()));

        // The bar background combines the theme color with its own alpha value.
        int color = theme.parseColor(graphStyle.getValueBarBackgroundColor(), graphStyle.getValueBarBackgroundAlpha());
        setBackgroundColor(color);
    }

    @Override
    protected View createLegendView(Context context, AppTheme theme, GraphDataStream graphDataStream,
                                    LegendItem item, int index) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = createTitleView(context, theme, graphDataStream, item);
        // These ids are how applyThemeToView, bindLegendView and setValue find the two children
        // inside the entry.
        title.setId(IdResources.title);
        layout.addView(title);

        TextView value = createValueView(context, theme, item);
        value.setId(IdResources.value);
        layout.addView(value);

        int paddingH = (int) ThemeHelper.dpToPx(4, context);
        layout.setPaddingRelative(paddingH, 0, paddingH, 0);

        return layout;
    }

    private TextView createTitleView(Context context, AppTheme theme, GraphDataStream graphDataStream,
                                     LegendItem item) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setSingleLine();

        ThemeManager.getInstance().applyTextStyle(view, theme, textStyle, false, true);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Icon size follows the title text size: 14 when no style is set, otherwise the style
        // size, scaled on tablets. Unlike LegendsLayout there is no minimum, so a style size of 10
        // gives a 10dp icon.
        int size = 14;
        if (textStyle != null) {
            size = textStyle.getSize();
        }
        if (SystemHelper.isTablet(context)) {
            size = TextStyle.getTabletScaledSize(size);
        }
        int iconSize = (int) ThemeHelper.dpToPx(size, context);
        Drawable drawable = createLegendIcon(context, item.iconResId, graphDataStream, iconSize, colorScheme);
        view.setCompoundDrawablesRelative(drawable, null, null, null);

        view.setText(item.title);
        return view;
    }

    /**
     * Starts empty; text and color are filled in by setValue or bindLegendView.
     */
    private TextView createValueView(Context context, AppTheme theme, LegendItem item) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setSingleLine();

        ThemeManager.getInstance().applyTextStyle(view, theme, valueTextStyle);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void applyThemeToView(View view, AppTheme theme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        TextView title = (TextView) view.findViewById(IdResources.title);
        themeManager.applyTextStyle(title, theme, textStyle);
        TextView value = (TextView) view.findViewById(IdResources.value);
        themeManager.applyTextStyle(value, theme, valueTextStyle);
    }

    @Override
    protected void bindLegendView(View view, GraphDataStream graphDataStream, LegendItem item) {
        TextView titleView = (TextView) view.findViewById(IdResources.title);
        int iconRes = graphDataStream.getGraphType().getIconResId();
        // Rebuilds the icon only when the stream's icon resource or color differs from the item,
        // using the title's current pixel text size.
        if (item.iconResId != iconRes || item.color != graphDataStream.getColor()) {
            Context context = view.getContext();
            int iconSize = (int) titleView.getTextSize();
            Drawable drawable = createLegendIcon(context, iconRes, graphDataStream, iconSize, colorScheme);

            titleView.setCompoundDrawablesRelative(drawable, null, null, null);
            item.iconResId = iconRes;
        }

        String title = graphDataStream.getTitle();
        if (!TextUtils.equals(item.title, title)) {
            titleView.setText(title);
            item.title = title;
        }

        TextView valueView = (TextView) view.findViewById(IdResources.value);
        // A visible, live item that is not a ValueItem leaves the value text unchanged rather than
        // clearing it.
        if (item.visible && item.live) {
            if (item instanceof ValueItem) {
                ValueItem valueItem = (ValueItem) item;
                valueView.setText(valueItem.text);
                valueView.setTextColor(valueItem.valueColor);
            }
        } else {
            valueView.setText(null);
        }
    }

    /**
     * The value is stored on the item even when it is hidden, so a later bind can show it. An
     * index whose item is not a ValueItem is ignored.
     */
    public void setValue(int index, String value, int color) {
        LegendItem item = getItem(index);
        if (!(item instanceof ValueItem)) {
            return;
        }

        ValueItem valueItem = (ValueItem) item;
        valueItem.text = value;
        valueItem.valueColor = color;
        View legendView = getLegendView(index);
        TextView valueView = (TextView) legendView.findViewById(IdResources.value);
        if (item.visible && item.live) {
            valueView.setText(value);
            valueView.setTextColor(color);
        } else {
            valueView.setText(null);
        }
        // Requests a redraw of the value line after its text or color changed.
        valueView.postInvalidate();
    }

    @Override
    protected LegendItem createItem(GraphDataStream graphDataStream) {
        return new ValueItem(graphDataStream.getTitle(), graphDataStream.getGraphType().getIconResId(),
                graphDataStream.getColor());
    }

    /**
     * Adds the last value text and its color to a legend item.
     */
    private static final class ValueItem extends LegendItem {
        String text;
        int valueColor;

        ValueItem(String title, int iconResId, int color) {
            super(title, iconResId, color);
        }
    }

}
