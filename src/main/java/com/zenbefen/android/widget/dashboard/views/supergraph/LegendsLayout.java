/*
 * Builds and refreshes single-line legend entries for graph streams, each an emoji-capable text
 * view with a stream icon at its start and the stream title as text. createLegendView builds the
 * view from a LegendItem, and applyThemeToView restyles an existing view. bindLegendView syncs the
 * icon and title with a GraphDataStream and writes the new values back into the item, so later
 * binds skip anything unchanged. textStyle, colorScheme and createLegendIcon come from the
 * LegendLayout base class.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;

/**
 * Simple legend view, i.e. icon and title.
 */
public class LegendsLayout extends LegendLayout {

    public LegendsLayout(Context context) {
        super(context);
    }

    public LegendsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegendsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createLegendView(Context context,
                                    AppTheme theme,
                                    GraphDataStream graphDataStream,
                                    LegendItem item, int index) {
        // Title view sizing and layout are built first, and the icon size is then derived from the
        // same text size so both line up.
        TextView view = new EmojiAppCompatTextView(context);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setSingleLine();

        // The last two flags differ from applyThemeToView, which uses the three-argument overload
        // when restyling.
        ThemeManager.getInstance().applyTextStyle(view, theme, textStyle, false, true);

        int itemPadding = (int) ThemeHelper.dpToPx(4, context);
        view.setPaddingRelative(itemPadding, 0, itemPadding, 0);

        // Icon size in dp follows the text size: 14 when no style is set, otherwise the style
        // size, scaled on tablets, then floored at 12. For example, a style size of 10 on a phone
        // gives a 12dp icon.
        int size = 14;
        if (textStyle != null) {
            size = textStyle.getSize();
        }
        if (SystemHelper.isTablet(context)) {
            size = TextStyle.getTabletScaledSize(size);
        }
        size = Math.max(size, 12); //minimum size 12
        int iconSize = (int) ThemeHelper.dpToPx(size, context);
        // The icon comes from the item's stored resource id, not from the stream's graph type, so
        // it matches what bindLegendView later compares against.
        Drawable drawable = createLegendIcon(context, item.iconResId, graphDataStream, iconSize, colorScheme);
        view.setCompoundDrawablesRelative(drawable, null, null, null);

        view.setText(item.title);

        return view;
    }

    @Override
    protected void applyThemeToView(View view, AppTheme theme) {
        // The cast holds because createLegendView always returns a TextView.
        TextView textView = (TextView) view;
        ThemeManager.getInstance().applyTextStyle(textView, theme, textStyle);
    }

    @Override
    protected void bindLegendView(View view, GraphDataStream graphDataStream, LegendItem item) {
        TextView textView = (TextView) view;

        int iconRes = graphDataStream.getGraphType().getIconResId();
        // Rebuilds the icon only when the stream's icon resource or color differs from what the
        // item holds.
        if (item.iconResId != iconRes || item.color != graphDataStream.getColor()) {
            Context context = view.getContext();
            // Here the icon size is the current text size in pixels, not the dp-converted style
            // size used at creation.
            int iconSize = (int) textView.getTextSize();
            Drawable drawable = createLegendIcon(context, iconRes, graphDataStream, iconSize, colorScheme);

            textView.setCompoundDrawablesRelative(drawable, null, null, null);
            item.iconResId = iconRes;
        }

        String title = graphDataStream.getTitle();
        // TextUtils.equals treats two nulls as equal, so a null title is not reapplied on every
        // bind.
        if (!TextUtils.equals(item.title, title)) {
            textView.setText(title);
            item.title = title;
        }
    }

}
