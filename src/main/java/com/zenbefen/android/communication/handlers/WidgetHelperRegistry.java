/*
 * Maps each widget type to one WidgetHelper, made on first request by the type itself, then walks
 * a project's widgets to send each one load, change, reset or bind events through the helper for
 * its type. Every widget of a type goes through that same shared helper instance.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Context;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches widget helpers by widget type.
 */
public class WidgetHelperRegistry {

    private Map<WidgetType, WidgetHelper> helpers = new HashMap<>();

    public WidgetHelperRegistry() {
    }

    private WidgetHelper createHelper(WidgetType widgetType) {
        return widgetType.createHelper();
    }

    public final WidgetHelper getHelperFor(Widget widget) {
        WidgetType widgetType = widget.getType();
        return getHelper(widgetType);
    }

    /**
     * createHelper runs only when nothing is cached for the type, so later calls return the same
     * instance. A cached null reads as missing, so a null result would be created again on the
     * next call.
     */
    public final WidgetHelper getHelper(WidgetType widgetType) {
        WidgetHelper widgetHelper = helpers.get(widgetType);
        if (widgetHelper == null) {
            widgetHelper = createHelper(widgetType);
            //create and put to map
            helpers.put(widgetType, widgetHelper);
        }
        return widgetHelper;
    }

    /**
     * Uses project.getWidgets(), while bindAllWidgets walks project.getAllWidgets().
     */
    public final void refreshAllWidgets(Context context, Project project) {
        refreshWidgets(context, project, project.getWidgets());
    }

    public final void refreshWidgets(Context context, Project project, List<Widget> widgetList) {
        for (Widget widget : widgetList) {
            WidgetHelper helper = getHelperFor(widget);
            helper.onWidgetLoaded(context, project, widget);
        }
    }

    /**
     * Clears each widget's state before reporting it as loaded, so its helper sees the widget in
     * its cleared state.
     */
    public final void resetWidgets(Context context, Project project, List<Widget> widgetList) {
        for (Widget widget : widgetList) {
            widget.clear();
            WidgetHelper helper = getHelperFor(widget);
            helper.onWidgetLoaded(context, project, widget);
        }
    }

    public final void refreshAllWidgetsWithFlag(Context context, Project project, boolean cornersOnly) {
        refreshWidgetsWithFlag(context, project, project.getWidgets(), cornersOnly);
    }

    public final void refreshWidgetsWithFlag(Context context, Project project, List<Widget> widgetList, boolean cornersOnly) {
        for (Widget widget : widgetList) {
            WidgetHelper helper = getHelperFor(widget);
            helper.onWidgetChanged(context, project, widget, cornersOnly);
        }
    }

    public final void bindAllWidgets(ZenbefenApplication app, Project project) {
        for (Widget widget : project.getAllWidgets()) {
            WidgetHelper helper = getHelperFor(widget);
            helper.onWidgetBound(app, project, widget);
        }
    }

}
