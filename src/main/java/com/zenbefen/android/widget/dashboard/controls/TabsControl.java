/*
 * Shows a tabs widget as a TabLayout, adding, relabelling or removing tabs to match the model's
 * labels and keeping the model's selected index selected. applyWidgetData attaches a
 * TabSelectionListener and stores it under tag_button_listener; setTabListener and recycle reach
 * it through that tag to plug in or clear the dashboard's tab callback. applyWidgetTheme reads the
 * tab text style, records in a field whether labels are upper-cased for onWidgetBound to use, and
 * restyles each tab's custom text view. applyThemeStyles paints the header and the layered widget
 * background.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.widgets.TabsStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.WidgetFrameLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetRelativeLayout;

public class TabsControl extends WidgetAdapter {

    /**
     * Set by applyWidgetTheme and read by onWidgetBound, so labels are upper-cased only after a
     * theme has been applied; the one value serves every view this instance binds.
     */
    private boolean uppercaseLabels;

    public TabsControl() {
        super(AppResources.LayoutResources.control_tabs);
    }

    /**
     * Connects the dashboard's tab callback to the listener applyWidgetData put on this view; a
     * view without one is left unchanged.
     */
    public void setTabListener(View view, DashboardLayout.OnTabSelectedListener listener) {
        Object tabListener = view.getTag(AppResources.IdResources.tag_button_listener);
        if (tabListener instanceof TabSelectionListener) {
            ((TabSelectionListener) tabListener).setListener(listener);
        }
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        // The root view itself is the TabLayout.
        TabLayout tabLayout = (TabLayout) view;
        // The listener starts with no callback, so selections are dropped until setTabListener
        // runs.
        TabSelectionListener tabSelectionListener = new TabSelectionListener();
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
        tabLayout.setTag(AppResources.IdResources.tag_button_listener, tabSelectionListener);
    }

    /**
     * Each tab shows an inflated text view as its custom view, styled the same way
     * applyWidgetTheme restyles existing ones.
     */
    private TextView createTabItem(TabLayout tabLayout, AppTheme appTheme, ThemeManager themeManager) {
        TextView tabTextView = (TextView) LayoutInflater.from(tabLayout.getContext())
                .inflate(AppResources.LayoutResources.tabs_item, tabLayout, false);
        styleTabItem(tabTextView, appTheme, themeManager);
        return tabTextView;
    }

    private void styleTabItem(TextView tabTextView, AppTheme appTheme, ThemeManager themeManager) {
        TabsStyle tabsStyle = appTheme.widget.tabs;
        TextStyle tabTextStyle = appTheme.getTextStyle(tabsStyle.tabItemTextStyle);
        int textColor = appTheme.parseColor(tabTextStyle);
        int selectedTextColor = appTheme.parseColor(tabsStyle.selectedColor);
        themeManager.applyTextStyle(tabTextView, appTheme, tabTextStyle);
        // The first matching state wins: selected tabs get selectedTextColor, and the empty state
        // set matches every other case with textColor.
        tabTextView.setTextColor(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{selectedTextColor, textColor}
        ));
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        Tabs tabs = (Tabs) widget;
        String[] tabsLabels = tabs.getTabsLabels();
        int length = tabsLabels.length;
        int tabSelectedIndex = tabs.getSelectedIndex();

        TabLayout tabLayout = (TabLayout) view;
        Resources resources = tabLayout.getResources();
        // Tabs left from an earlier bind are counted so only the difference is added or removed.
        int realTabsCount = tabLayout.getTabCount();

        // Child and padding clipping is turned off when the widget sits at y 0 and on otherwise.
        boolean isOnDashboard = tabs.getY() != 0;
        tabLayout.setClipChildren(isOnDashboard);
        tabLayout.setClipToPadding(isOnDashboard);

        // With no labels every tab is removed and the selection step is skipped.
        if (length == 0) {
            //remove all tabs
            if (realTabsCount > 0) {
                tabLayout.removeAllTabs();
            }
            return;
        }

        //correct tabs count
        if (realTabsCount > length) {
            // Removing at index length each time works because later tabs shift down; with 5 tabs
            // and 3 labels, index 3 is removed twice, leaving 3.
            for (int i = length; i < realTabsCount; i++) {
                tabLayout.removeTabAt(length);
            }
        }

        int index = 0;
        // Relabels the remaining tabs in order; realTabsCount still holds the count before
        // trimming, but getTabAt returns null for removed positions, so index counts only tabs
        // actually relabelled.
        for (int i = 0; i < realTabsCount; i++) {
            if (i <= length) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // A blank label shows the formatted hint with the one-based position, so a
                    // blank third tab gets the hint formatted with 3.
                    if (TextUtils.isEmpty(tabsLabels[index])) {
                        tab.setText(resources.getString(AppResources.StringResources.format_tabs_item_hint, index + 1));
                    } else {
                        tab.setText(tabsLabels[index]);
                    }

                    TextView text = (TextView) tab.getCustomView();
                    // The custom view's text mirrors the tab text, upper-cased when the theme asks
                    // for it.
                    if (text != null) {
                        text.setText(
                                uppercaseLabels ? org.apache.commons.lang3.StringUtils.upperCase(tab.getText().toString()) : tab.getText()
                        );
                    }

                    index++;
                }
            }
        }

        // Appends tabs for labels past the existing ones; with 2 tabs and 4 labels, index ends at
        // 2 and tabs 2 and 3 are created.
        if (index < length) {
            for (int i = index; i < length; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                if (TextUtils.isEmpty(tabsLabels[i])) {
                    tab.setText(resources.getString(AppResources.StringResources.format_tabs_item_hint, i + 1));
                } else {
                    tab.setText(tabsLabels[i]);
                }

                // The project's theme is looked up for each new tab so its custom view starts out
                // styled.
                ThemeManager themeManager = ThemeManager.getInstance();
                AppTheme appTheme = themeManager.getThemeForProject(project);
                TextView tabTextView = createTabItem(tabLayout, appTheme, themeManager);

                tabTextView.setText(
                        uppercaseLabels ? org.apache.commons.lang3.StringUtils.upperCase(tab.getText().toString()) : tab.getText()
                );

                tab.setCustomView(tabTextView);
                tabLayout.addTab(tab);
            }
        }

        // Runs only when the layout's selection differs from the model. The indicator is moved,
        // then the tab is selected with the listener removed, so a selection coming from the model
        // is not reported back to the dashboard as a tap. An index with no tab leaves the
        // selection as is.
        if (tabLayout.getSelectedTabPosition() != tabSelectedIndex) {
            tabLayout.setScrollPosition(tabSelectedIndex, 0f, true);

            Object tabListener = view.getTag(AppResources.IdResources.tag_button_listener);
            TabLayout.Tab tabToSelect = tabLayout.getTabAt(tabSelectedIndex);
            if (tabToSelect != null && tabListener instanceof TabSelectionListener) {
                TabSelectionListener tabSelectionListener = (TabSelectionListener) tabListener;
                tabLayout.removeOnTabSelectedListener(tabSelectionListener);
                tabToSelect.select();
                tabLayout.addOnTabSelectedListener(tabSelectionListener);
            }
        }
    }

    /**
     * Empty, so tabs keep their enabled state whatever isEnabled says.
     */
    @Override
    public void setChildrenEnabled(View view, Project project, Widget widget, boolean isEnabled) {

    }

    @Override
    public void recycle(View view) {
        // Drops the dashboard callback so a recycled view reports no tab taps; the listener itself
        // stays on the TabLayout.
        Object tabListener = view.getTag(AppResources.IdResources.tag_button_listener);
        if (tabListener instanceof TabSelectionListener) {
            ((TabSelectionListener) tabListener).setListener((DashboardLayout.OnTabSelectedListener) null);
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View view,
                                    ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        TabsStyle tabsStyle = appTheme.widget.tabs;
        TextStyle tabTextStyle = appTheme.getTextStyle(tabsStyle.tabItemTextStyle);
        uppercaseLabels = tabTextStyle.isUppercase();
        int textColor = appTheme.parseColor(tabTextStyle);
        int selectedTextColor = appTheme.parseColor(tabsStyle.selectedColor);

        TabLayout tabLayout = (TabLayout) view;
        // The TabLayout's own tab text colours and indicator follow the theme; custom tab views
        // carry their own colours, so the loop below restyles them.
        tabLayout.setTabTextColors(textColor, selectedTextColor);
        tabLayout.setSelectedTabIndicatorColor(selectedTextColor);

        int realTabsCount = tabLayout.getTabCount();
        for (int i = 0; i < realTabsCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView text = (TextView) tab.getCustomView();
                if (text != null) {
                    styleTabItem(text, appTheme, themeManager);
                }
            }
        }
    }

    @Override
    protected void applyThemeStyles(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Project project) {
        WidgetBaseStyle widgetStyle = appTheme.widget;

        // A header view takes both name and pin label styles; without one, a plain title gets the
        // name style.
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.IdResources.header);
        if (headerView != null) {
            headerView.applyTheme(appTheme,
                    appTheme.getTextStyle(widgetStyle.getNameLabelTextStyle()),
                    appTheme.getTextStyle(widgetStyle.getPinLabelTextStyle()));
        } else {
            TextView titleView = (TextView) view.findViewById(AppResources.IdResources.title);
            if (titleView != null) {
                themeManager.applyTextStyle(titleView, appTheme, appTheme.getTextStyle(widgetStyle.getNameLabelTextStyle()));
            }
        }

        // The cast expects these containers and TabLayout to have a LayerDrawable background
        // holding face, back, shadow and highlight layers.
        if (view instanceof WidgetLinearLayout || view instanceof WidgetFrameLayout
                || view instanceof WidgetRelativeLayout || view instanceof TabLayout) {
            // mutate gives this view its own drawable state, so recolouring doesn't spread to
            // other views that share the same background.
            LayerDrawable background = (LayerDrawable) view.getBackground().mutate();

            GradientDrawable face = (GradientDrawable) background.findDrawableByLayerId(AppResources.IdResources.widget_bg_face);
            GradientDrawable back = (GradientDrawable) background.findDrawableByLayerId(AppResources.IdResources.widget_bg_back);
            GradientDrawable shadow = (GradientDrawable) background.findDrawableByLayerId(AppResources.IdResources.widget_bg_shadow);
            GradientDrawable highlight = (GradientDrawable) background.findDrawableByLayerId(AppResources.IdResources.widget_bg_highlight);

            int bgColor = appTheme.getWidgetBackgroundColor();
            int strokeColor = project.isActive() ? bgColor : appTheme.parseColor(widgetStyle.getBorderStrokeColor());
            int backRadius = (int) ThemeHelper.dpToPx(widgetStyle.getCornerRadius(), context);
            // The face radius is one dp smaller than the back: a corner radius of 4 gives 4 dp for
            // the back and 3 dp for the face, and a radius of 1 or less uses the back radius for
            // both.
            int faceRadius = widgetStyle.getCornerRadius() <= 1 ? backRadius :
                    (int) ThemeHelper.dpToPx(widgetStyle.getCornerRadius() - 1, context);

            int activeStrokeColor = appTheme.getProjectActiveBackgroundColor();
            // Shadow and highlight are fully transparent (colour 0) for an active project.
            int shadowColor = project.isActive() ? 0 : appTheme.parseColor(widgetStyle.getShadowColor(), widgetStyle.getShadowAlpha());
            int highlightColor = project.isActive() ? 0 : appTheme.parseColor(widgetStyle.getHighlightColor(), widgetStyle.getHighlightAlpha());

            int strokeWidth = (int) ThemeHelper.dpToPx(widgetStyle.getBorderStrokeWidth(), context);
            int shadowOffset = (int) ThemeHelper.dpToPx(2, context);
            int highlightOffset = (int) ThemeHelper.dpToPx(1, context);

            face.setColor(bgColor);

            back.setColor(bgColor);
            // An active project's stroke uses the active background colour.
            if (project.isActive()) {
                back.setStroke(strokeWidth, activeStrokeColor);
            } else {
                back.setStroke(strokeWidth, strokeColor);
            }

            shadow.setColor(shadowColor);
            highlight.setColor(highlightColor);

            // The eight values are x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so top corners stay square and only the bottom corners round.
            back.setCornerRadii(new float[]{
                    0, 0, 0, 0,
                    backRadius, backRadius, backRadius, backRadius});
            face.setCornerRadii(new float[]{
                    0, 0, 0, 0,
                    faceRadius, faceRadius, faceRadius, faceRadius}
            );

            shadow.setCornerRadii(new float[]{
                    0, 0, 0, 0,
                    faceRadius, faceRadius, faceRadius, faceRadius}
            );

            highlight.setCornerRadii(new float[]{
                    0, 0, 0, 0,
                    faceRadius, faceRadius, faceRadius, faceRadius}
            );

            // Inset arguments are left, top, right, bottom, and every side clears the stroke
            // width. Layer 1 is pushed down by the highlight offset plus one pixel, layer 2 is
            // lifted by the shadow offset plus one pixel, and layer 3 is inset by both offsets
            // without the extra pixel.
            background.setLayerInset(1,
                    strokeWidth,
                    strokeWidth + highlightOffset + 1,
                    strokeWidth,
                    strokeWidth
            );

            background.setLayerInset(2,
                    strokeWidth,
                    strokeWidth,
                    strokeWidth,
                    strokeWidth + shadowOffset + 1
            );

            background.setLayerInset(3,
                    strokeWidth,
                    strokeWidth + highlightOffset,
                    strokeWidth,
                    strokeWidth + shadowOffset
            );
        }
    }

    /**
     * Forwards tab positions to the dashboard callback set by setListener; with no callback,
     * events are dropped.
     */
    private static final class TabSelectionListener implements TabLayout.OnTabSelectedListener {

        private DashboardLayout.OnTabSelectedListener tabListener;

        TabSelectionListener() {
        }

        void setListener(DashboardLayout.OnTabSelectedListener listener) {
            this.tabListener = listener;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            if (tabListener != null) {
                tabListener.onTabSelected(position);
            }
        }

        /**
         * Reports the same position as onTabSelected, so the dashboard also hears about this event.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (tabListener != null) {
                tabListener.onTabSelected(tab.getPosition());
            }
        }

        /**
         * Unselection sends nothing; the following onTabSelected reports the new position.
         */
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
    }

}
