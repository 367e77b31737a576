package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapterRegistry;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.controls.TabsControl;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Shows a project's widgets on a scrolling 8-column grid (DashboardGridLayout). Each widget is
 * placed at its x/y and spans its width/height in cells; its view comes from the adapter that the
 * widget factory gives for its type. Only the widgets of the selected tab are shown, plus the tabs
 * widget itself, which belongs to no tab. Views that leave the grid are recycled through a
 * WidgetViewPool.
 */
public class DashboardLayout extends FrameLayout {

    public interface WidgetClickListener {
        void onWidgetClicked(Widget widget);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private static final int COLUMNS = 8;
    /**
     * A row is as tall as a column is wide, but never lower than this.
     */
    private static final int MIN_ROW_HEIGHT_DP = 56;

    private final ScrollView scrollView;
    private final DashboardGridLayout gridLayout;
    private final WidgetViewPool viewPool = new WidgetViewPool();

    /**
     * Views on the grid, by widget id.
     */
    private final SparseArray<View> widgetViews = new SparseArray<>();
    private final SparseArray<WidgetType> widgetTypes = new SparseArray<>();
    private final EnumMap<WidgetType, WidgetClickListener> clickListeners = new EnumMap<>(WidgetType.class);

    private WidgetAdapterRegistry widgetFactory = new WidgetAdapterRegistry();
    private WidgetCallback actionSender;
    private Project project;
    private boolean projectActive;
    private int tabId = 0;
    private boolean tabsVisible = true;
    private int usedRows = 1;

    private final View.OnClickListener widgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Widget widget = findWidgetOf(v);
            if (widget != null) {
                WidgetClickListener listener = clickListeners.get(widget.getType());
                if (listener != null) {
                    listener.onWidgetClicked(widget);
                }
            }
        }
    };

    private final OnTabSelectedListener tabSelectedListener = new OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            if (position != tabId) {
                selectTab(position, true);
            }
        }
    };

    public DashboardLayout(Context context) {
        this(context, null);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        gridLayout = new DashboardGridLayout(context);
        gridLayout.setColumns(COLUMNS);
        scrollView.addView(gridLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > 0 && height > 0) {
            int rowHeight = Math.max(width / COLUMNS, (int) ThemeHelper.dpToPx(MIN_ROW_HEIGHT_DP, getContext()));
            int visibleRows = Math.max(1, height / rowHeight);
            gridLayout.setVisibleRowsCount(visibleRows);
            gridLayout.setRows(Math.max(visibleRows, usedRows));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //---------------------------------- setup ----------------------------------

    public void setWidgetFactory(WidgetAdapterRegistry widgetFactory) {
        this.widgetFactory = widgetFactory;
    }

    public WidgetAdapter getWidgetAdapter(WidgetType widgetType) {
        return widgetFactory.getAdapterForType(widgetType);
    }

    public void registerClickListener(WidgetType widgetType, WidgetClickListener listener) {
        clickListeners.put(widgetType, listener);
    }

    public void setActionSenderProxy(WidgetCallback actionSender) {
        this.actionSender = actionSender;
        for (int i = 0; i < widgetViews.size(); i++) {
            Widget widget = project == null ? null : project.getWidget(widgetViews.keyAt(i));
            if (widget != null) {
                getWidgetAdapter(widget.getType()).setViewListener(widgetViews.valueAt(i), actionSender);
            }
        }
    }

    public void setAppTheme(AppTheme appTheme) {
        gridLayout.applyTheme(appTheme);
        if (project == null) {
            return;
        }
        for (int i = 0; i < widgetViews.size(); i++) {
            Widget widget = project.getWidget(widgetViews.keyAt(i));
            if (widget != null) {
                getWidgetAdapter(widget.getType()).applyTheme(getContext(), widgetViews.valueAt(i), widget, project);
            }
        }
    }

    /**
     * Largest fitted text size of the primary font, in pixels.
     */
    public int getTextSizeMax() {
        return (int) gridLayout.getMaxTextSize(null);
    }

    public void releaseResources() {
        viewPool.clear();
    }

    //---------------------------------- project ----------------------------------

    /**
     * Shows the project. The same project object again only updates the views; another project
     * replaces all views.
     */
    public void setProject(Project project) {
        if (this.project == project && project != null) {
            showTab(tabId);
            return;
        }

        removeAllWidgetViews();
        this.project = project;
        if (project == null) {
            return;
        }
        projectActive = project.isActive();
        Tabs tabs = getTabsWidget();
        tabId = tabs == null ? 0 : Math.min(tabs.getSelectedIndex(), tabs.getTabsCount() - 1);
        showTab(tabId);
        scrollView.scrollTo(0, project.getScrollY(tabId));
    }

    public View findWidgetView(Widget widget) {
        return widgetViews.get(widget.getId());
    }

    /**
     * Rebinds the widget's view with the widget's current values. A widget inside a parent widget
     * (for example a tile's widget) refreshes the parent's view.
     */
    public void refreshWidget(int widgetId) {
        if (project == null) {
            return;
        }
        Widget widget = project.getWidget(widgetId);
        if (widget == null) {
            return;
        }
        View view = widgetViews.get(widgetId);
        if (view == null) {
            Widget parent = project.getParentOf(widget);
            if (parent == null || widgetViews.get(parent.getId()) == null) {
                return;
            }
            widget = parent;
            view = widgetViews.get(parent.getId());
        }
        getWidgetAdapter(widget.getType()).onWidgetBound(view, project, widget);
    }

    public void refreshWidgets(WidgetType widgetType) {
        if (project == null) {
            return;
        }
        List<Widget> widgets = project.getWidgetsByType(widgetType);
        if (widgets != null) {
            for (Widget widget : widgets) {
                refreshWidget(widget.getId());
            }
        }
    }

    //---------------------------------- tabs ----------------------------------

    public int getTabId() {
        return tabId;
    }

    /**
     * Shows the widgets of the tab and marks it selected on the tabs widget. The scroll position of
     * the tab left is kept in the project and restored when it is shown again; smoothScroll scrolls
     * there with an animation.
     */
    public void selectTab(int tabId, boolean smoothScroll) {
        if (project == null) {
            this.tabId = tabId;
            return;
        }
        project.setScrollY(this.tabId, scrollView.getScrollY());
        this.tabId = tabId;

        Tabs tabs = getTabsWidget();
        if (tabs != null) {
            tabs.setValue(String.valueOf(tabId));
        }
        showTab(tabId);

        int scrollY = project.getScrollY(tabId);
        if (smoothScroll) {
            scrollView.smoothScrollTo(0, scrollY);
        } else {
            scrollView.scrollTo(0, scrollY);
        }
    }

    /**
     * Brings the grid in line with the project's tabs: a selected tab that no longer exists falls
     * back to the first one, and the widgets of the selected tab are shown.
     */
    public void updateTabs() {
        if (project == null) {
            return;
        }
        Tabs tabs = getTabsWidget();
        int count = tabs == null ? 1 : tabs.getTabsCount();
        if (tabId >= count || tabId < 0) {
            selectTab(0, false);
        } else {
            showTab(tabId);
        }
    }

    public void setTabsVisible(boolean animate, boolean visible) {
        this.tabsVisible = visible;
        Tabs tabs = getTabsWidget();
        View tabsView = tabs == null ? null : widgetViews.get(tabs.getId());
        if (tabsView == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (tabsView.getVisibility() == visibility) {
            return;
        }
        tabsView.setVisibility(visibility);
        if (animate && visible) {
            tabsView.setAlpha(0f);
            tabsView.animate().alpha(1f).start();
        }
    }

    //---------------------------------- views ----------------------------------

    private Tabs getTabsWidget() {
        Widget widget = project == null ? null : project.getWidgetByType(WidgetType.TABS);
        return widget instanceof Tabs ? (Tabs) widget : null;
    }

    private boolean isOnTab(Widget widget, int tabId) {
        return widget instanceof Tabs || widget.getTabId() == tabId || widget.getTabId() == Tabs.NOT_TABS_ID;
    }

    /**
     * Removes the views of widgets that are gone or on another tab, adds views for the widgets of
     * the tab and rebinds the others.
     */
    private void showTab(int tabId) {
        List<Widget> widgets = project.getWidgets();

        List<Integer> stale = new ArrayList<>();
        for (int i = 0; i < widgetViews.size(); i++) {
            int id = widgetViews.keyAt(i);
            Widget widget = project.getWidget(id);
            if (widget == null || !widgets.contains(widget) || !isOnTab(widget, tabId)) {
                stale.add(id);
            }
        }
        for (Integer id : stale) {
            removeWidgetView(id);
        }

        usedRows = 1;
        for (Widget widget : widgets) {
            if (!isOnTab(widget, tabId)) {
                continue;
            }
            usedRows = Math.max(usedRows, widget.getY() + widget.getHeight());
            View view = widgetViews.get(widget.getId());
            if (view == null) {
                addWidgetView(widget);
            } else {
                WidgetAdapter adapter = getWidgetAdapter(widget.getType());
                view.setLayoutParams(createLayoutParams(widget));
                adapter.onWidgetBound(view, project, widget);
                adapter.setChildrenEnabled(view, project, widget, project.isActive());
            }
        }
        setTabsVisible(false, tabsVisible);
        gridLayout.requestLayout();

        // Views already shown are animated into the new state when the project was activated or
        // deactivated since the last update.
        if (projectActive != project.isActive()) {
            projectActive = project.isActive();
            animateActiveState();
        }
    }

    private void addWidgetView(Widget widget) {
        WidgetType type = widget.getType();
        WidgetAdapter adapter = getWidgetAdapter(type);
        View view = adapter.bindToView(getContext(), project, widget, viewPool.obtain(type));
        if (actionSender != null) {
            adapter.setViewListener(view, actionSender);
        }
        if (clickListeners.containsKey(type)) {
            adapter.bindClickListener(view, widget, widgetClickListener);
        }
        if (adapter instanceof TabsControl) {
            ((TabsControl) adapter).setTabListener(view, tabSelectedListener);
        }
        adapter.setChildrenEnabled(view, project, widget, project.isActive());

        widgetViews.put(widget.getId(), view);
        widgetTypes.put(widget.getId(), type);
        gridLayout.addView(view, createLayoutParams(widget));
    }

    private DashboardGridLayout.GridLayoutParams createLayoutParams(Widget widget) {
        DashboardGridLayout.GridLayoutParams params = new DashboardGridLayout.GridLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setColumn(widget.getX());
        params.setRow(widget.getY());
        params.setColSpan(Math.max(1, widget.getWidth()));
        params.setRowSpan(Math.max(1, widget.getHeight()));
        return params;
    }

    private void removeWidgetView(int widgetId) {
        View view = widgetViews.get(widgetId);
        WidgetType type = widgetTypes.get(widgetId);
        widgetViews.remove(widgetId);
        widgetTypes.remove(widgetId);
        if (view == null || type == null) {
            return;
        }
        gridLayout.removeView(view);
        getWidgetAdapter(type).recycle(view);
        viewPool.recycle(type, view);
    }

    private void removeAllWidgetViews() {
        while (widgetViews.size() > 0) {
            removeWidgetView(widgetViews.keyAt(0));
        }
        gridLayout.removeAllViews();
    }

    private void animateActiveState() {
        AppTheme appTheme = ThemeManager.getInstance().getThemeForProject(project);
        // The border ends in the colour applyThemeStyles gives an active project's widgets.
        boolean backgroundOn = project.isWidgetBackgroundOn();
        for (int i = 0; i < widgetViews.size(); i++) {
            WidgetAdapter adapter = getWidgetAdapter(widgetTypes.valueAt(i));
            View view = widgetViews.valueAt(i);
            Animator animator = projectActive
                    ? adapter.animateActivate(getContext(), view, appTheme, backgroundOn)
                    : adapter.animateDeactivate(getContext(), view, appTheme, backgroundOn);
            animator.start();
        }
    }

    /**
     * The widget whose view is v or holds v: adapters may report a click with an inner view
     * instead of the widget's root.
     */
    private Widget findWidgetOf(View v) {
        if (project == null) {
            return null;
        }
        Object view = v;
        while (view instanceof View && view != gridLayout) {
            int index = widgetViews.indexOfValue((View) view);
            if (index >= 0) {
                return project.getWidget(widgetViews.keyAt(index));
            }
            view = ((View) view).getParent();
        }
        return null;
    }
}
