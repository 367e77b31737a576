/*
 * Holds a single-pin tab widget whose settings are an array of Tab label holders, two empty ones
 * by default. The widget itself gets tab id NOT_TABS_ID. isChanged reports changed labels, or any
 * widget under the same parent that has a tab id above 0. The selected tab index is read from the
 * pin value.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

/**
 * Tabs widget representation class.
 */
public class Tabs extends OnePinWidget {

    public static final int NOT_TABS_ID = -1;
    public static final int MAX_COUNT = 10;
    public static final int MIN_COUNT = 2;

    //settings
    public Tab[] tabs;

    public Tabs() {
        super(WidgetType.TABS);
        setWidth(8);
        setHeight(1);
        // The widget gives itself tab id NOT_TABS_ID (-1).
        setTabId(NOT_TABS_ID);

        // Two empty tabs form the default state that isChanged recognises.
        tabs = new Tab[MIN_COUNT];
        for (int i = 0; i < MIN_COUNT; i++) {
            tabs[i] = new Tab();
        }
    }

    @Override
    public boolean isChanged(Project project) {
        String[] labels = getTabsLabels();
        // A label count other than two or any non-empty label counts as a change.
        if (labels == null
                || labels.length != MIN_COUNT
                || !TextUtils.isEmpty(labels[0])
                || !TextUtils.isEmpty(labels[1])) {
            return true;
        }

        // When the widget has no parent list the whole project's widgets are searched instead.
        List<Widget> children = project.getAllChildrenFromParentOf(this);
        children = children == null ? project.getWidgets() : children;
        for (Widget widget : children) {
            // Any widget with a tab id above 0 makes the tabs count as changed; tab 0 and
            // NOT_TABS_ID do not.
            if (widget.getTabId() > 0) {
                return true;
            }
        }

        return super.isChanged(project);
    }

    public int getTabsCount() {
        // A null array or fewer than two tabs gives MIN_COUNT - 1, which is 1; otherwise the array
        // length, e.g. three tabs give 3.
        return tabs == null || tabs.length < MIN_COUNT ? MIN_COUNT - 1 : tabs.length;
    }

    /* Getters & Setters */

    public int getSelectedIndex() {
        // The pin value is parsed as the selected index, with 0 passed as NumberParser's default.
        return NumberParser.parseInt(getValue(), 0);
    }

    public Tab[] getTabs() {
        return tabs;
    }

    public void setTabs(String[] labels) {
        // A fresh Tab is created for each label, so the new array shares no Tab objects with the
        // old one.
        this.tabs = new Tab[labels.length];
        for (int i = 0; i < labels.length; i++) {
            this.tabs[i] = new Tab();
            this.tabs[i].label = labels[i];
        }
    }

    public void setTabs(Tab[] tabs) {
        this.tabs = tabs;
    }

    public String[] getTabsLabels() {
        int length = tabs.length;
        // A new array of the labels is built, so changing it leaves the tabs unchanged.
        String[] newTabs = new String[length];

        for (int i = 0; i < length; i++) {
            newTabs[i] = tabs[i].label;
        }

        return newTabs;
    }

    /**
     * Inner Tab representation class
     */
    public static class Tab {

        /**
         * Starts as null; TextUtils.isEmpty treats null like an empty label in isChanged.
         */
        String label;

    }

}
