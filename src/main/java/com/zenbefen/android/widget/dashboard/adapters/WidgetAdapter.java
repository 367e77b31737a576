/*
 * Turns a dashboard widget model into a view and keeps that view in step with the project's theme
 * and running state. bindToView either inflates the adapter's layout or reuses a given view.
 * bindView then runs a fixed sequence: clear the theme tag, apply the widget data, apply the
 * theme, call onWidgetBound, then call onPostBind. Theming is split into shared styles for the
 * header, title and background, plus a subclass hook, and it is skipped when the view's tag
 * already holds the current theme name. Static animators fade the background border and shadow
 * layers when a widget is activated or deactivated. The title helpers fall back to a default title
 * resource.
 */
package com.zenbefen.android.widget.dashboard.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.widget.dashboard.views.WidgetFrameLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetRelativeLayout;

/**
 * A contract for binding model-view to widget views on the dashboard.
 *
 */
public abstract class WidgetAdapter {

    /**
     * Shown as the title when the widget label is empty. -1 means there is no default, and the
     * title is set to an empty string instead.
     */
    private int defaultTitleResId;
    /**
     * Inflated by createView for every new widget view.
     */
    private int layoutResId;

    public WidgetAdapter(int layoutResId) {
        // -1 is the "no default title" marker checked by every title helper below.
        this(layoutResId, -1);
    }

    public WidgetAdapter(int layoutResId, int defaultTitleResId) {
        this.layoutResId = layoutResId;
        this.defaultTitleResId = defaultTitleResId;
    }

    public void setViewListener(View widgetView, WidgetCallback callback) {
        //NOP
    }

    public void onAttach(View widgetView) {
    }

    public void onDetach(View widgetView) {
    }

    /**
     * Sets the alpha of one background layer from an int animator running between 0 and 255. On
     * end or cancel the drawable reference is cleared, so later update callbacks do nothing and
     * the listener no longer holds the drawable.
     */
    private static class AlphaAnimListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private Drawable drawable;

        AlphaAnimListener(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (drawable == null) {
                return;
            }
            // The animators are built with ofInt, so the animated value is an Integer and the cast
            // holds.
            int value = (int) animation.getAnimatedValue();
            drawable.setAlpha(value);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Animates the border colour of the background layer while keeping the stroke width fixed.
     * Like the alpha listener, it drops its drawable on end or cancel.
     */
    private static class StrokeAnimListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private GradientDrawable strokeDrawable;
        private int strokeWidth;

        StrokeAnimListener(GradientDrawable strokeDrawable, int strokeWidth) {
            this.strokeDrawable = strokeDrawable;
            this.strokeWidth = strokeWidth;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (strokeDrawable == null) {
                return;
            }
            // This is an ARGB colour produced per channel by ArgbEvaluator, not a plain linear
            // interpolation of the int.
            int color = (int) animation.getAnimatedValue();
            strokeDrawable.setStroke(strokeWidth, color);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            strokeDrawable = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            strokeDrawable = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * The type bound requires one object that implements both interfaces, so one listener receives
     * both the frame updates and the end or cancel callbacks of the same animator.
     */
    private static <L extends ValueAnimator.AnimatorUpdateListener & Animator.AnimatorListener> void addListeners(ValueAnimator animator, L listener) {
        animator.addUpdateListener(listener);
        animator.addListener(listener);
    }

    /**
     * Builds the animation into the active look. The border stroke moves from the theme's border
     * colour to the active project background colour, or to the widget background colour when
     * isProjectActive is false. At the same time the shadow and highlight layers fade from alpha
     * 255 to 0. Other view types get an empty AnimatorSet, so callers can handle the result the
     * same way. The animator is returned unstarted.
     */
    public static Animator createActivateAnimator(Context context, View widgetView, AppTheme appTheme, boolean isProjectActive) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (widgetView instanceof WidgetLinearLayout
                || widgetView instanceof WidgetFrameLayout
                || widgetView instanceof WidgetRelativeLayout
                || widgetView instanceof TabLayout
                ) {
            WidgetBaseStyle widgetBaseStyle = appTheme.widget;
            // mutate gives this view's background its own state, so the colour and alpha changes
            // do not leak to other views built from the same drawable. The cast expects a
            // LayerDrawable that contains the three widget_bg layers.
            LayerDrawable layerDrawable = (LayerDrawable) widgetView.getBackground().mutate();

            GradientDrawable backgroundDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_back);
            GradientDrawable shadowDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_shadow);
            GradientDrawable highlightDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_highlight);

            int startColor = appTheme.parseColor(widgetBaseStyle.getBorderStrokeColor());
            int strokeWidth = (int) ThemeHelper.dpToPx(widgetBaseStyle.getBorderStrokeWidth(), context);

            int endColor = isProjectActive ? appTheme.getProjectActiveBackgroundColor() : appTheme.getWidgetBackgroundColor();

            ValueAnimator strokeAnimator = ValueAnimator.ofInt(startColor, endColor);
            // Without ArgbEvaluator, ofInt would interpolate the packed colour as one number and
            // pass through unrelated colours. The evaluator blends the alpha, red, green and blue
            // channels separately.
            strokeAnimator.setEvaluator(new ArgbEvaluator());
            addListeners(strokeAnimator, new StrokeAnimListener(backgroundDrawable, strokeWidth));

            ValueAnimator shadowAnimator = ValueAnimator.ofInt(255, 0);
            addListeners(shadowAnimator, new AlphaAnimListener(shadowDrawable));
            ValueAnimator highlightAnimator = ValueAnimator.ofInt(255, 0);
            addListeners(highlightAnimator, new AlphaAnimListener(highlightDrawable));
            animatorSet.playTogether(strokeAnimator, shadowAnimator, highlightAnimator);
        }

        return animatorSet;
    }

    /**
     * Mirrors createActivateAnimator. The stroke runs from the active colour back to the theme's
     * border colour, and the shadow and highlight layers fade in from 0 to 255, restoring the
     * inactive look.
     */
    public static Animator createDeactivateAnimator(Context context, View widgetView, AppTheme appTheme, boolean isProjectActive) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (widgetView instanceof WidgetLinearLayout
                || widgetView instanceof WidgetFrameLayout
                || widgetView instanceof WidgetRelativeLayout
                || widgetView instanceof TabLayout
                ) {
            WidgetBaseStyle widgetBaseStyle = appTheme.widget;
            LayerDrawable layerDrawable = (LayerDrawable) widgetView.getBackground().mutate();

            GradientDrawable backgroundDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_back);
            GradientDrawable shadowDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_shadow);
            GradientDrawable highlightDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_highlight);

            int endColor = appTheme.parseColor(widgetBaseStyle.getBorderStrokeColor());
            int strokeWidth = (int) ThemeHelper.dpToPx(widgetBaseStyle.getBorderStrokeWidth(), context);

            int startColor = isProjectActive ? appTheme.getProjectActiveBackgroundColor() : appTheme.getWidgetBackgroundColor();

            ValueAnimator strokeAnimator = ValueAnimator.ofInt(startColor, endColor);
            strokeAnimator.setEvaluator(new ArgbEvaluator());
            addListeners(strokeAnimator, new StrokeAnimListener(backgroundDrawable, strokeWidth));

            ValueAnimator shadowAnimator = ValueAnimator.ofInt(0, 255);
            addListeners(shadowAnimator, new AlphaAnimListener(shadowDrawable));
            ValueAnimator highlightAnimator = ValueAnimator.ofInt(0, 255);
            addListeners(highlightAnimator, new AlphaAnimListener(highlightDrawable));
            animatorSet.playTogether(strokeAnimator, shadowAnimator, highlightAnimator);
        }

        return animatorSet;
    }

    /**
     * Instance hooks, so a subclass can return a different animation; by default they delegate to
     * the static builders.
     */
    public Animator animateActivate(Context context, View widgetView, AppTheme appTheme, boolean isProjectActive) {
        return createActivateAnimator(context, widgetView, appTheme, isProjectActive);
    }

    public Animator animateDeactivate(Context context, View widgetView, AppTheme appTheme, boolean isProjectActive) {
        return createDeactivateAnimator(context, widgetView, appTheme, isProjectActive);
    }

    public void bindClickListener(View widgetView, Widget widget, View.OnClickListener onClickListener) {
        widgetView.setOnClickListener(onClickListener);
    }

    /**
     * A null convertView means there is nothing to reuse, so a new view is inflated and bound.
     * Otherwise the given view is bound again in place and returned as is.
     */
    public View bindToView(Context context, Project project, Widget widget, View convertView) {
        if (convertView == null) {
            return createView(context, project, widget);
        } else {
            bindView(context, project, widget, convertView);
            return convertView;
        }
    }

    public View createView(Context context, Project project, Widget widget) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the caller must add the returned view to a container.
        View convertView = layoutInflater.inflate(layoutResId, null);
        bindView(context, project, widget, convertView);
        return convertView;
    }

    private void bindView(Context context, Project project, Widget widget, View convertView) {
        // Clearing the tag makes isThemeApplied fail below, so a reused view is restyled even if
        // it last showed another widget under the same theme.
        convertView.setTag(AppResources.IdResources.tag_theme, null);

        applyWidgetData(context, convertView, project, widget);

        // The theme is applied after the data and before onWidgetBound. Colours set in
        // onWidgetBound, such as ColorWidget tints, therefore override the theme's colours.
        applyTheme(context, convertView, widget, project);

        onWidgetBound(convertView, project, widget);

        onPostBind(convertView, project, widget);
    }

    /**
     * Called after the view has been bound; override this to implement additional logic.
     *
     * @param convertView the widget view
     * @param project     the current project
     * @param widget      the input widget to bind
     */
    protected void onPostBind(View convertView, Project project, Widget widget) {

    }

    /**
     * Toggles interaction for the root view and its direct children only; deeper descendants are
     * not visited. For example, with enabled false, a child ImageButton becomes unclickable and
     * disabled. A TextView with no scroll bar is left unchanged, and any other plain child is only
     * disabled.
     */
    public void setChildrenEnabled(View widgetView, Project project, Widget widget, boolean enabled) {
        setInteractive(widgetView, enabled);
        if (widgetView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) widgetView;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ImageButton) {
                    setInteractive(child, enabled);
                } else if (child instanceof EditText) {
                    setInteractive(child, enabled);
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    // Only text views with a scroll bar enabled are toggled; other text views keep
                    // their current flags.
                    if (textView.isVerticalScrollBarEnabled() || textView.isHorizontalScrollBarEnabled()) {
                        setInteractive(child, enabled);
                    }
                } else {
                    child.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Click, long-click and enabled flags always change together along this path.
     */
    private void setInteractive(View child, boolean enabled) {
        child.setClickable(enabled);
        child.setLongClickable(enabled);
        child.setEnabled(enabled);
    }

    /**
     * Updates the title of the widgetView
     *
     * @param widgetView the input view
     * @param title      the new header title
     */
    public void setTitle(View widgetView, String title) {
        // A plain title view takes priority. The header view is used only when the layout has no
        // view with the title id.
        TextView titleView = (TextView) widgetView.findViewById(AppResources.IdResources.title);
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                if (defaultTitleResId == -1) {
                    titleView.setText("");
                } else {
                    titleView.setText(defaultTitleResId);
                }
            } else {
                titleView.setText(title);
            }
        } else {
            WidgetHeaderView headerView = (WidgetHeaderView) widgetView.findViewById(AppResources.IdResources.header);
            if (headerView != null) {
                setHeaderTitle(headerView, title);
            }
        }
    }

    /**
     * Sets the title from the widget label, for layouts with either a plain title view or a header
     * view. With an empty label, types whose title is optional hide the view with GONE, and other
     * types show the default title. A non-empty label is shown, and for optional-title types it
     * makes the view VISIBLE again.
     */
    public void bindTitle(View widgetView, Widget widget) {
        TextView titleView = (TextView) widgetView.findViewById(AppResources.IdResources.title);
        if (titleView != null) {
            String title = widget.getLabel();
            if (TextUtils.isEmpty(title)) {
                if (widget.getType().isTitleOptional()) {
                    // A layout pass is requested only when visibility actually changes, so
                    // repeated binds with an empty label do not re-lay out the widget.
                    if (titleView.getVisibility() != View.GONE) {
                        titleView.setVisibility(View.GONE);
                        SystemHelper.requestLayoutSafely(widgetView);
                    }
                } else {
                    if (defaultTitleResId == -1) {
                        titleView.setText("");
                    } else {
                        titleView.setText(defaultTitleResId);
                    }
                }
            } else {
                WidgetType type = widget.getType();
                titleView.setText(title);
                if (type.isTitleOptional()) {
                    if (titleView.getVisibility() != View.VISIBLE) {
                        titleView.setVisibility(View.VISIBLE);
                        SystemHelper.requestLayoutSafely(widgetView);
                    }
                }
            }
        } else {
            // Same rules as the title branch, applied to the header view when the layout has no
            // plain title.
            WidgetHeaderView headerView = (WidgetHeaderView) widgetView.findViewById(AppResources.IdResources.header);
            if (headerView != null) {
                String title = widget.getLabel();
                if (TextUtils.isEmpty(title)) {
                    if (widget.getType().isTitleOptional()) {
                        if (headerView.getVisibility() != View.GONE) {
                            headerView.setVisibility(View.GONE);
                            SystemHelper.requestLayoutSafely(widgetView);
                        }
                    } else {
                        if (defaultTitleResId == -1) {
                            headerView.setTitleText("");
                        } else {
                            headerView.setTitleText(defaultTitleResId);
                        }
                    }
                } else {
                    headerView.setTitleText(title);
                    if (widget.getType().isTitleOptional()) {
                        if (headerView.getVisibility() != View.VISIBLE) {
                            headerView.setVisibility(View.VISIBLE);
                            SystemHelper.requestLayoutSafely(widgetView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the title of the widgetView
     *
     * @param widgetView the input view
     * @param title      the new header title
     */
    public void setHeaderTitle(WidgetHeaderView widgetView, String title) {
        // A missing header is ignored, so callers can pass the result of findViewById directly.
        if (widgetView == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            if (defaultTitleResId == -1) {
                widgetView.setTitleText("");
            } else {
                widgetView.setTitleText(defaultTitleResId);
            }
        } else {
            widgetView.setTitleText(title);
        }
    }

    /**
     * Updates the text of titleView
     *
     * @param titleView the title view
     * @param title     the new title
     */
    public void setTitleText(TextView titleView, String title) {
        // A missing title view is ignored, matching setHeaderTitle.
        if (titleView == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            if (defaultTitleResId == -1) {
                titleView.setText("");
            } else {
                titleView.setText(defaultTitleResId);
            }
        } else {
            titleView.setText(title);
        }
    }

    public abstract void recycle(View widgetView);

    protected abstract void applyWidgetData(Context context, View widgetView, Project project, Widget widget);

    public void onWidgetBound(View widgetView, Project project, Widget widget) {

    }

    protected abstract void applyWidgetTheme(Context context, View widgetView, ThemeManager themeManager,
                                             AppTheme appTheme, Widget widget);

    /**
     * Applies the shared styles and the subclass theme only when the view's tag does not match the
     * project's theme name; the check also stores the new name. The method is final, so subclasses
     * change theming through applyThemeStyles and applyWidgetTheme instead.
     */
    public final void applyTheme(Context context, View convertView, Widget widget, Project project) {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getThemeForProject(project);
        if (!isThemeApplied(convertView, appTheme)) {
            applyThemeStyles(context, convertView, themeManager, appTheme, project);
            applyWidgetTheme(context, convertView, themeManager, appTheme, widget);
        }
    }

    /**
     * Restyles only the shared header, title and background. It skips the tag check, does not call
     * applyWidgetTheme and leaves the tag unchanged.
     */
    public final void applyProjectTheme(Context context, View convertView, Project project) {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getThemeForProject(project);
        applyThemeStyles(context, convertView, themeManager, appTheme, project);
    }

    protected void applyThemeStyles(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Project project) {
        WidgetBaseStyle widgetBaseStyle = appTheme.widget;
        // The header view takes priority; the title view is styled only when there is no header.
        WidgetHeaderView headerView = (WidgetHeaderView) convertView.findViewById(AppResources.IdResources.header);
        if (headerView != null) {
            headerView.applyTheme(appTheme,
                    appTheme.getTextStyle(widgetBaseStyle.getNameLabelTextStyle()),
                    appTheme.getTextStyle(widgetBaseStyle.getPinLabelTextStyle()));
        } else {
            TextView titleView = (TextView) convertView.findViewById(AppResources.IdResources.title);
            if (titleView != null) {
                themeManager.applyTextStyle(titleView,
                        appTheme,
                        appTheme.getTextStyle(widgetBaseStyle.getNameLabelTextStyle()),
                        false, true);
            }
        }

        if (convertView instanceof WidgetLinearLayout
                || convertView instanceof WidgetFrameLayout
                || convertView instanceof WidgetRelativeLayout
                || convertView instanceof TabLayout
                ) {
            // The same mutate-and-cast rule as in the animators applies. The cast expects a
            // LayerDrawable with the three widget_bg layers.
            LayerDrawable layerDrawable = (LayerDrawable) convertView.getBackground().mutate();
            ThemeHelper.applyWidgetBackground(layerDrawable, context, appTheme, widgetBaseStyle);

            // While the project is active, the shadow and highlight layers are set to alpha 0.
            // This matches the end state of createActivateAnimator, so a view bound during a
            // running project already looks activated without any animation.
            if (project.isActive()) {
                GradientDrawable backgroundDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_back);
                backgroundDrawable.setStroke((int) ThemeHelper.dpToPx(widgetBaseStyle.getBorderStrokeWidth(), context),
                        project.isWidgetBackgroundOn() ? appTheme.getProjectActiveBackgroundColor() : appTheme.getWidgetBackgroundColor());

                GradientDrawable shadowDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_shadow);
                shadowDrawable.setAlpha(0);
                GradientDrawable highlightDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.IdResources.widget_bg_highlight);
                highlightDrawable.setAlpha(0);
            }
        }
    }

    // Returns true if the view is already tagged with this theme; otherwise tags it and returns false.
    private boolean isThemeApplied(View convertView, AppTheme appTheme) {
        String tag = (String) convertView.getTag(AppResources.IdResources.tag_theme);
        // After bindView has cleared the tag to null, a non-null theme name never matches, so the
        // styles are applied again.
        if (TextUtils.equals(tag, appTheme.getName())) {
            return true;
        } else {
            convertView.setTag(AppResources.IdResources.tag_theme, appTheme.getName());
            return false;
        }
    }
}
