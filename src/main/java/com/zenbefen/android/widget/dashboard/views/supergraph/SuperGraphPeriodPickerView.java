/*
 * Shows a row of tappable period labels in a FlexboxLayout with a 1dp underline indicator beneath
 * it, and tracks one selected GraphPeriod. setTheme stores the text style and colors and restyles
 * any labels already present. setPeriods rebuilds the labels only when the period list changes,
 * otherwise it just moves the selection; it reads the theme name, style and colors stored by
 * setTheme, so setTheme is expected first. A tap selects with an animated indicator and notifies
 * the listener, while setSelected and setPeriods move the indicator without animation or
 * notification. Because label positions are unknown before layout, onLayout posts an
 * IndicatorUpdater to place the indicator, and detaching cancels that post.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ViewAnimations;
import com.google.android.flexbox.FlexboxLayout;

import java.util.Arrays;

/**
 * The view to pick the time period of a super graph.
 */
public class SuperGraphPeriodPickerView extends LinearLayout {

    private OnGraphPeriodSelectedListener listener;
    private String themeName;
    private FlexboxLayout flexLayout;
    private View indicator;
    /**
     * Starts empty, so the first setPeriods with a non-empty list always rebuilds, while an empty
     * list matches and only updates selection over zero children.
     */
    private GraphPeriod[] periods = new GraphPeriod[0];
    private GraphPeriod selectedPeriod;
    private TextStyle periodTextStyle;
    private int selectionColor;
    private int textColor;

    private AnimatorSet indicatorAnimator;
    private MainThreadPoster callbackQueue;
    /**
     * A single reused runnable; posting it again before it runs just updates its target.
     */
    private IndicatorUpdater indicatorUpdater = new IndicatorUpdater();
    /**
     * The label last marked selected, read by onLayout to position the indicator once real
     * coordinates exist.
     */
    private TextView selectedView;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only labels built by setPeriods carry a GraphPeriod tag; other views are ignored.
            Object tag = view.getTag();
            if (tag instanceof GraphPeriod) {
                GraphPeriod period = (GraphPeriod) tag;
                // A tap on the already selected period does nothing, so the listener fires only on
                // an actual change.
                if (selectedPeriod == period) {
                    return;
                }

                // selectedPeriod is set before updateSelection because moveIndicator receives
                // selectedPeriod rather than the tapped period.
                selectedPeriod = period;
                updateSelection(period, true);

                if (listener != null) {
                    listener.onGraphPeriodSelected(SuperGraphPeriodPickerView.this, period);
                }
            }
        }
    };

    public SuperGraphPeriodPickerView(Context context) {
        super(context);
        initialize();
    }

    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending indicator update so it does not run against this view after it leaves
        // the window.
        callbackQueue.removeCallbacks(indicatorUpdater);
    }

    private void initialize() {
        callbackQueue = new MainThreadPoster();

        setOrientation(LinearLayout.VERTICAL);

        Context context = getContext();

        flexLayout = new FlexboxLayout(context);
        flexLayout.setAlignItems(3);
        flexLayout.setFlexWrap(0);
        flexLayout.setFlexDirection(0);
        flexLayout.setJustifyContent(4);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(flexLayout, params);

        indicator = new View(context);
        // Height is fixed at 1dp; width and x are set later by moveIndicator or IndicatorUpdater
        // from the selected label.
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) ThemeHelper.dpToPx(1, context));
        addView(indicator, indicatorParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The indicator still has zero width after a layout, which happens when selection was
        // applied before labels were measured. Posting defers the new position and width until
        // after this layout pass instead of changing layout params inside it.
        if (selectedView != null && indicator.getMeasuredWidth() == 0) {
            indicatorUpdater
                    .setTarget(selectedView.getX(), selectedView.getMeasuredWidth());
            callbackQueue.post(indicatorUpdater);
        }
    }

    public OnGraphPeriodSelectedListener getOnGraphPeriodSelectedListener() {
        return listener;
    }

    public void setOnGraphPeriodSelectedListener(OnGraphPeriodSelectedListener listener) {
        this.listener = listener;
    }

    public void setTheme(AppTheme theme) {
        // Only the name is kept; setPeriods looks the theme up again through ThemeManager.
        this.themeName = theme.getName();
        SuperGraphStyle graphStyle = theme.widget.superGraph;

        this.periodTextStyle = new TextStyle(theme.getTextStyle(graphStyle.getPeriodTextStyle()));
        this.selectionColor = theme.parseColor(graphStyle.getPeriodSelectionColor());
        this.textColor = theme.parseColor(periodTextStyle);

        int count = flexLayout.getChildCount();
        ThemeManager themeManager = ThemeManager.getInstance();
        for (int i = 0; i < count; i++) {
            TextView view = (TextView) flexLayout.getChildAt(i);
            themeManager.applyTextStyle(view, theme, periodTextStyle);
            // ColorStateList uses the first matching state set, so selected and pressed use the
            // selection color and the empty set last is the fallback for all other states.
            view.setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{},
                    },
                    new int[]{
                            selectionColor,
                            selectionColor,
                            textColor
                    }));
        }

        indicator.setBackgroundColor(selectionColor);
    }

    /**
     * Lists are compared element by element by identity. Equal lists keep the existing labels and
     * only update the selection.
     */
    public void setPeriods(GraphPeriod selected, GraphPeriod... periods) {
        int size = this.periods.length;
        if (size == periods.length) {
            boolean isDifferent = false;
            for (int i = 0; i < size; i++) {
                if (this.periods[i] != periods[i]) {
                    isDifferent = true;
                    break;
                }
            }

            if (!isDifferent) {
                this.selectedPeriod = selected;
                updateSelection(selected, false);
                return;
            }
        }

        Context context = getContext();
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getTheme(themeName);

        flexLayout.removeAllViews();

        float density = getResources().getDisplayMetrics().density;
        // Screens with density below 2 get tighter padding: 2dp on every side instead of 4dp
        // vertical and 6dp horizontal.
        boolean lowDpi = Float.compare(density, 2) < 0;
        int verticalPadding = (int) ThemeHelper.dpToPx(lowDpi ? 2 : 4, context);
        int horizontalPadding = (int) ThemeHelper.dpToPx(lowDpi ? 2 : 6, context);

        for (GraphPeriod period : periods) {
            TextView textView = new TextView(context);
            textView.setTag(period);
            textView.setOnClickListener(tabClickListener);
            themeManager.applyTextStyle(textView, theme, periodTextStyle);
            textView.setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{},
                    },
                    new int[]{
                            selectionColor,
                            selectionColor,
                            textColor
                    }));
            textView.setText(period.label);
            textView.setGravity(Gravity.CENTER);
            textView.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            textView.setMaxLines(1);
            // Marks the initial selection directly; updateSelection below marks it again and
            // positions the indicator.
            boolean isSelected = period == selected;
            textView.setSelected(isSelected);
            if (isSelected) {
                selectedView = textView;
            }
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Grow factor 1 makes the labels share the leftover row width.
            params.setFlexGrow(1f);
            flexLayout.addView(textView, params);
        }

        // The copy keeps later changes to the caller's array from affecting the next comparison.
        this.periods = Arrays.copyOf(periods, periods.length);
        selectedPeriod = selected;
        updateSelection(selected, false);
        invalidate();
        SystemHelper.requestLayoutSafely(this);
    }

    public GraphPeriod getSelected() {
        return selectedPeriod;
    }

    /**
     * Overloads View.setSelected(boolean). It moves the indicator without animation and does not
     * call the listener.
     */
    public void setSelected(GraphPeriod graphPeriod) {
        if (selectedPeriod == graphPeriod) {
            return;
        }

        selectedPeriod = graphPeriod;
        updateSelection(graphPeriod, false);
    }

    /**
     * Matches children by tag identity. If no child carries the period, every label is deselected
     * and the indicator stays where it was.
     */
    private void updateSelection(GraphPeriod graphPeriod, boolean animated) {
        int count = flexLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = flexLayout.getChildAt(i);
            Object tag = child.getTag();
            if (tag == graphPeriod) {
                child.setSelected(true);
                moveIndicator(selectedPeriod, child, animated);
            } else {
                child.setSelected(false);
            }
        }
    }

    /**
     * Cancels a running animation first so two animators never drive the indicator at once.
     */
    private void moveIndicator(GraphPeriod selected, View selection, boolean animated) {
        selectedPeriod = selected;
        selectedView = (TextView) selection;

        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
            indicatorAnimator = null;
        }

        float newX = selection.getX();

        // Animated moves tween x and width together over the platform short duration; otherwise
        // both are set at once. Before the first layout, getX and the measured width may still be
        // 0, which the onLayout post covers.
        if (animated) {
            indicatorAnimator = new AnimatorSet();
            indicatorAnimator.playTogether(ObjectAnimator.ofFloat(indicator, "x", newX),
                    ViewAnimations.createWidthAnimator(indicator, indicator.getMeasuredWidth(), selection.getMeasuredWidth()));
            indicatorAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            indicatorAnimator.start();
        } else {
            indicator.setX(newX);
            indicator.getLayoutParams().width = selection.getMeasuredWidth();
            indicator.requestLayout();
        }
    }

    public interface OnGraphPeriodSelectedListener {

        void onGraphPeriodSelected(SuperGraphPeriodPickerView view, GraphPeriod graphPeriod);

    }

    /**
     * Applies a stored x and width to the indicator when run from the main-thread queue.
     */
    private final class IndicatorUpdater implements Runnable {
        private float targetX;
        private int targetWidth;

        public void setTarget(float x, int width) {
            targetX = x;
            targetWidth = width;
        }

        @Override
        public void run() {
            indicator.setX(targetX);
            ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
            layoutParams.width = targetWidth;
            // setLayoutParams triggers a new layout so the width change takes effect.
            indicator.setLayoutParams(layoutParams);
        }
    }

}
