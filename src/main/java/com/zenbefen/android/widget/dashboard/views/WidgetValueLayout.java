/*
 * Vertical linear layout that builds a single-line title text view above a value text view in code
 * and styles both from the app theme. Because it extends WidgetLinearLayout, the two children's
 * states are saved inside this layout's own state, keyed by the fixed ids set here. Callers reach
 * the children through the getters to set text, and toggle the title with hideTitle and showTitle.
 */
package com.zenbefen.android.widget.dashboard.views;

import com.zenbefen.android.R;
import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

public class WidgetValueLayout extends WidgetLinearLayout {

    private EmojiAppCompatTextView titleView;
    private FontSizeDependentTextView valueView;

    public WidgetValueLayout(Context context) {
        super(context);
        initViews(context);
    }

    public WidgetValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WidgetValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called from each constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected void initViews(Context context) {
        setOrientation(VERTICAL);

        titleView = new EmojiAppCompatTextView(context);
        // Fixed ids let the parent's saved state find each child again on restore.
        titleView.setId(AppResources.IdResources.title);
        titleView.setTextIsSelectable(false);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        titleView.setPaddingRelative(0, 0, 0, 0);
        titleView.setMaxLines(1);
        titleView.setSingleLine();

        // The title spans the full width at its text height, with a bottom margin taken from a
        // dimension resource.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_title_bottom_margin);
        titleLp.bottomMargin = topMargin;
        addView(titleView, titleLp);

        valueView = new FontSizeDependentTextView(context);
        valueView.setId(AppResources.IdResources.value);

        // A MATCH_PARENT height lets the value take whatever height the title leaves.
        LinearLayout.LayoutParams valueLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(valueView, valueLp);
    }

    public void applyTheme(AppTheme theme) {
        // Takes the value style from the theme's value display settings and delegates to the
        // two-argument form.
        TextStyle valueTextStyle = theme.getTextStyle(theme.widget.valueDisplay.getValueTextStyle());
        applyTheme(theme, valueTextStyle);
    }

    public void applyTheme(AppTheme theme, TextStyle valueTextStyle) {
        ThemeManager themeManager = ThemeManager.getInstance();

        // The title always uses the theme's name label style; only the value style varies between
        // callers.
        TextStyle titleTextStyle = theme.getTextStyle(theme.widget.getNameLabelTextStyle());
        themeManager.applyTextStyle(titleView, theme, titleTextStyle, false, true);
        themeManager.applyTextStyle(valueView, theme, valueTextStyle);
    }

    public void hideTitle() {
        // A layout is requested only when the visibility actually changes.
        if (titleView.getVisibility() != GONE) {
            titleView.setVisibility(GONE);

            SystemHelper.requestLayoutSafely(this);
        }
    }

    public void showTitle() {
        if (titleView.getVisibility() != VISIBLE) {
            titleView.setVisibility(VISIBLE);

            SystemHelper.requestLayoutSafely(this);
        }
    }

    public EmojiAppCompatTextView getTitleView() {
        return titleView;
    }

    public FontSizeDependentTextView getValueView() {
        return valueView;
    }

}
