/*
 * Vertical widget layout that stacks a title above a styled button, with an empty space placed
 * above and below the button. By default the button takes all the height left under the title and
 * both spaces have zero height; setLockSize(true) shrinks the button to its content, centres it
 * horizontally and lets the two spaces split the remaining height so the button sits vertically
 * centred. The grid sets a minimum button height through setContentHeight, and applyTheme styles
 * the title and passes the theme on to the button.
 */
package com.zenbefen.android.widget.dashboard.views.styledbutton;

import com.zenbefen.android.R;
import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.DashboardGridLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;

public class StyledButtonWidgetLayout extends WidgetLinearLayout
        implements DashboardGridLayout.ContentHeightAware {

    private Space leftSpace;
    private Space rightSpace;
    private StyledButtonStateView buttonStateView;
    private EmojiAppCompatTextView titleView;

    public StyledButtonWidgetLayout(Context context) {
        super(context);
        init(context);
    }

    public StyledButtonWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StyledButtonWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order of addView calls fixes the stacking: title, first space, button, second space.
     */
    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // A weight sum of 2 lets the button's weight of 2 take all leftover height, or, when
        // locked, the two spaces' weights of 1 each share it.
        setWeightSum(2);

        titleView = new EmojiAppCompatTextView(context);
        titleView.setId(AppResources.IdResources.title);
        titleView.setTextIsSelectable(false);
        titleView.setPaddingRelative(0, 0, 0, 0);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_title_bottom_margin);
        addView(titleView, params);

        leftSpace = new Space(context);
        // Zero height with zero weight keeps this space empty until setLockSize gives it weight.
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 0f;
        addView(leftSpace, params);

        buttonStateView = new StyledButtonStateView(context);
        buttonStateView.setGravity(Gravity.CENTER);

        // Top and bottom padding stay at zero, so the press padding shift starts from zero.
        int sidePadding = (int) ThemeHelper.dpToPx(16, buttonStateView.getContext());
        buttonStateView.setPaddingRelative(sidePadding, 0, sidePadding, 0);

        // The weight of 1 given here is replaced by 2 on the next line.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        params.weight = 2.0f;
        addView(buttonStateView, params);

        rightSpace = new Space(context);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 0f;
        addView(rightSpace, params);
    }

    public void applyTheme(AppTheme theme) {
        ThemeManager.getInstance()
                .applyTextStyle(titleView, theme, theme.getTextStyle(theme.widget.getNameLabelTextStyle()), false, true);

        buttonStateView.applyTheme(theme);
    }

    public EmojiAppCompatTextView getTitleView() {
        return titleView;
    }

    public StyledButtonStateView getButtonStateView() {
        return buttonStateView;
    }

    /**
     * Layout is requested only when the visibility actually changes; showTitle follows the same
     * rule.
     */
    public void hideTitle() {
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

    /**
     * The button's width records the current mode: MATCH_PARENT means unlocked and WRAP_CONTENT
     * means locked. Any other width leaves everything unchanged, and repeating the current mode
     * does nothing.
     */
    public void setLockSize(boolean lock) {
        LinearLayout.LayoutParams buttonParams = (LayoutParams) buttonStateView.getLayoutParams();
        boolean requestLayout = false;

        if (lock) {
            if (buttonParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
                buttonParams.weight = 0f;

                buttonStateView.setLayoutParams(buttonParams);

                LayoutParams spaceParams = (LayoutParams) leftSpace.getLayoutParams();
                // The compare skips a re-layout when the space already has weight 1.
                if (Float.compare(1f, spaceParams.weight) != 0) {
                    spaceParams.weight = 1f;
                    leftSpace.setVisibility(VISIBLE);
                    leftSpace.requestLayout();
                }

                spaceParams = (LayoutParams) rightSpace.getLayoutParams();
                if (Float.compare(1f, spaceParams.weight) != 0) {
                    spaceParams.weight = 1f;
                    rightSpace.setVisibility(VISIBLE);
                    rightSpace.requestLayout();
                }

                requestLayout = true;
            }
        } else {
            if (buttonParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                buttonParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Zero height with weight 2 makes the button fill the leftover height again.
                buttonParams.height = 0;
                buttonParams.weight = 2f;
                buttonStateView.setLayoutParams(buttonParams);

                LayoutParams spaceParams = (LayoutParams) leftSpace.getLayoutParams();
                if (Float.compare(0f, spaceParams.weight) != 0) {
                    spaceParams.weight = 0f;
                    leftSpace.setVisibility(GONE);
                    leftSpace.requestLayout();
                }

                spaceParams = (LayoutParams) rightSpace.getLayoutParams();
                if (Float.compare(0f, spaceParams.weight) != 0) {
                    spaceParams.weight = 0f;
                    rightSpace.setVisibility(GONE);
                    rightSpace.requestLayout();
                }

                requestLayout = true;
            }
        }

        // One layout request on this container covers every change made above.
        if (requestLayout) {
            SystemHelper.requestLayoutSafely(this);
        }
    }

    /**
     * Only the button's minimum height is set, so it can grow taller than the given height but not
     * shorter.
     */
    @Override
    public void setContentHeight(int height) {
        buttonStateView.setMinHeight(height);
    }

}
