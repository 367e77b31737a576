/*
 * Stacks a one-line title above a ButtonStateView in a vertical layout and forwards theme changes
 * to both. Every constructor calls initViews, which builds both children in code, and the getters
 * expose them for callers to fill with text and to listen to.
 */
package com.zenbefen.android.widget.dashboard.views.button;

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
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;

public class ButtonWidgetLayout extends WidgetLinearLayout {

    private EmojiAppCompatTextView titleView;
    private ButtonStateView buttonStateView;

    public ButtonWidgetLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ButtonWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ButtonWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    protected void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // The title uses the shared control padding on both horizontal sides and a fixed bottom
        // margin before the button.
        titleView = new EmojiAppCompatTextView(context);
        titleView.setId(AppResources.IdResources.title);
        titleView.setTextIsSelectable(false);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.control_padding);
        titleView.setPaddingRelative(padding, 0, padding, 0);
        titleView.setMaxLines(1);
        LinearLayout.LayoutParams titleViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewLP.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_title_bottom_margin);
        addView(titleView, titleViewLP);

        buttonStateView = new ButtonStateView(context);
        buttonStateView.setGravity(Gravity.CENTER);
        // The button gets half the title's padding on each side, and ButtonStateView sizes its
        // shape from that padded area.
        buttonStateView.setPaddingRelative(padding / 2, 0, padding / 2, 0);
        // In a vertical layout, a MATCH_PARENT height after the title lets the button take the
        // remaining height.
        LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(buttonStateView, btnLP);
    }

    public void applyTheme(AppTheme theme) {
        // The title takes the theme's name-label text style; the button applies its own style in
        // ButtonStateView.applyTheme.
        ThemeManager.getInstance().applyTextStyle(titleView, theme, theme.getTextStyle(theme.widget.getNameLabelTextStyle()), false, true);

        buttonStateView.applyTheme(theme);
    }

    public EmojiAppCompatTextView getTitleView() {
        return titleView;
    }

    public ButtonStateView getButtonStateView() {
        return buttonStateView;
    }
}
