/*
 * Holds one dashboard's widgets, devices and tags, and resolves the ids that widgets point at. A
 * target id is read by range: 200000 and above names a device selector widget, whose current value
 * holds the chosen device id; 100000 and above names a tag, which maps to a list of device ids;
 * anything lower is a device id. Lookups such as getDevice, getDeviceToken and
 * findWidgetsByPinAndTargetId follow this chain from selector or tag down to a device. Adding,
 * removing or retheming widgets also updates the widgets that depend on them, and most searches
 * scan only top-level widgets plus one level of ParentWidget children.
 */
package com.zenbefen.android.model;

import android.util.SparseIntArray;

import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.ParentWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.EntityUtils;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Describes application dashboard.
 */
public class Project implements Comparable<Project> {

    /**
     * Per-position vertical scroll offsets. It is transient, so serializers that honor the
     * modifier skip it, and it starts empty on each instance.
     */
    private final transient SparseIntArray scrollCache = new SparseIntArray();

    private int id;
    private String name;
    /**
     * -1 is the default when no parent id has been set.
     */
    private int parentId = -1;

    private ArrayList<Widget> widgets = new ArrayList<>();
    private ArrayList<Device> devices = new ArrayList<>();
    private ArrayList<Tag> tags = new ArrayList<>();

    private long createdAt;
    private long updatedAt;

    private String theme = "Zenbefen";
    private boolean keepScreenOn = false;

    private boolean isActive = false;
    //app connected widget state
    private boolean isAppConnectedOn = false;
    //widget push notification state
    private boolean isNotificationsOff = false;
    private boolean isShared = false;
    private boolean isPreview;
    //is background behind widgets
    private boolean widgetBackgroundOn = false;

    public boolean isWidgetBackgroundOn() {
        return widgetBackgroundOn;
    }

    public void setWidgetBackgroundOn(boolean widgetBackgroundOn) {
        this.widgetBackgroundOn = widgetBackgroundOn;
    }

    /**
     * Walks getAllWidgets, so nested children are included. Only ColorWidgets still flagged as
     * using the default color get the new theme's default for their type; custom colors are kept.
     * The theme name is stored last.
     */
    public void setTheme(AppTheme newTheme) {
        for (Widget widget : getAllWidgets()) {
            if (widget instanceof ColorWidget) {
                ColorWidget colorWidget = (ColorWidget) widget;
                if (colorWidget.isDefaultColor()) {
                    colorWidget.setColor(newTheme.getDefaultColor(widget.getType()));
                }
            }
        }
        setTheme(newTheme.getName());
    }

    /**
     * Each ThemableWidget decides for itself what to change and appends any server actions it
     * needs to the shared list, given this project's id. The list comes back to the caller to
     * send, and the theme name is stored after all widgets are done.
     */
    public List<ServerAction> changeTheme(AppTheme newTheme, AppTheme oldTheme, boolean forced) {
        List<ServerAction> actions = new ArrayList<>();

        for (Widget widget : getAllWidgets()) {
            if (widget instanceof ThemableWidget) {
                ThemableWidget themableWidget = (ThemableWidget) widget;
                themableWidget.changeTheme(oldTheme, newTheme, forced, actions, id);
            }
        }

        setTheme(newTheme.getName());
        return actions;
    }

    /**
     * Notifies top-level target widgets that the hardware model behind deviceId changed, and
     * appends an UpdateWidgetAction for each single-target widget that reports a change. The
     * branch is chosen by the id range shown in the overview.
     */
    public void onDeviceModelChanged(int deviceId, HardwareModel oldModel, HardwareModel newModel, List<ServerAction> actions) {
        for (Widget widget : widgets) {
            boolean isTarget = widget instanceof TargetWidget;
            if (isTarget || widget instanceof MultiTargetWidget) {
                //is new selector variant
                if (deviceId >= 200000) {
                    Widget selectorWidget = getWidget(deviceId);
                    // If no widget with this id exists, or it is not a DeviceSelector, nothing
                    // happens for this widget.
                    if (selectorWidget instanceof DeviceSelector) {
                        DeviceSelector deviceSelector = (DeviceSelector) selectorWidget;
                        int targetId = NumberParser.parseInt(deviceSelector.getValue(), 0);

                        if (isTarget) {
                            TargetWidget targetWidget = (TargetWidget) widget;
                            if (targetWidget.getTargetId() == targetId) {
                                if (targetWidget.onTargetModelChanged(oldModel, newModel)) {
                                    actions.add(new UpdateWidgetAction(widget.getId(), targetWidget));
                                }
                            }
                        } else {
                            MultiTargetWidget targetWidget = (MultiTargetWidget) widget;
                            if (targetWidget.hasTarget(deviceId)) {
                                targetWidget.onTargetModelChanged(deviceId, oldModel, newModel, id, actions);
                            }
                        }
                    }
                } else { //its a tag
                    if (deviceId >= 100000) {
                        // The tag loop only confirms that a tag with this id exists; once it is
                        // found the widget is handled and the loop stops.
                        loop:
                        for (Tag tag : tags) {
                            int tagId = tag.getId();
                            if (tagId == deviceId) {
                                if (isTarget) {
                                    TargetWidget targetWidget = (TargetWidget) widget;
                                    if (targetWidget.getTargetId() == tagId) {
                                        if (targetWidget.onTargetModelChanged(oldModel, newModel)) {
                                            actions.add(new UpdateWidgetAction(widget.getId(), targetWidget));
                                        }
                                    }
                                } else {
                                    MultiTargetWidget targetWidget = (MultiTargetWidget) widget;
                                    if (targetWidget.hasTarget(tagId)) {
                                        targetWidget.onTargetModelChanged(tagId, oldModel, newModel, id, actions);
                                    }
                                }
                                break loop;
                            }
                        }
                    } else {
                        if (isTarget) {
                            TargetWidget targetWidget = (TargetWidget) widget;
                            if (targetWidget.getTargetId() == deviceId) {
                                if (targetWidget.onTargetModelChanged(oldModel, newModel)) {
                                    actions.add(new UpdateWidgetAction(widget.getId(), targetWidget));
                                }
                            }
                        } else {
                            MultiTargetWidget targetWidget = (MultiTargetWidget) widget;
                            if (targetWidget.hasTarget(deviceId)) {
                                targetWidget.onTargetModelChanged(deviceId, oldModel, newModel, id, actions);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts top-level widgets that refer to the given device, either directly or through any tag
     * that lists it. Target and multi-target widgets count whenever they match. Only
     * DeviceConnectedWidget also consults isDeviceRemovalAllowed, and it counts only when that
     * returns false and the device is connected.
     */
    public int countWidgetsByTargetIdThatDoNotAllowRemoval(int targetId) {
        int count = 0;

        //so we have tagId and deviceId
        //need to check if tag contains device
        Set<Integer> tagIds = new HashSet<>();
        // Collects every tag that contains the device, so a widget aimed at such a tag counts as
        // well. For example, if tag 150000 lists devices [3, 8], a TargetWidget on 150000 counts
        // for targetId 3.
        for (Tag tag : getTags()) {
            List<Integer> deviceIds = tag.getDeviceIds();
            if (deviceIds.contains(targetId)) {
                tagIds.add(tag.getId());
            }
        }

        for (Widget widget : getWidgets()) {
            if (widget instanceof TargetWidget) {
                TargetWidget targetWidget = (TargetWidget) widget;
                int widgetTargetId = targetWidget.getTargetId();
                if (widgetTargetId == targetId || tagIds.contains(widgetTargetId)) {
                    count++;
                }
            } else if (widget instanceof MultiTargetWidget) {
                MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                // Multi-target widgets are checked only against the raw id; tag membership is not
                // applied to them here.
                if (multiTargetWidget.hasTarget(targetId)) {
                    count++;
                }
            } else if (widget instanceof DeviceConnectedWidget) {
                DeviceConnectedWidget deviceConnectedWidget = (DeviceConnectedWidget) widget;
                if (deviceConnectedWidget.isDeviceConnected(targetId) && !deviceConnectedWidget.isDeviceRemovalAllowed()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Same matching as countWidgetsByTargetIdThatDoNotAllowRemoval, without the
     * DeviceConnectedWidget case, and it returns on the first top-level match.
     */
    public boolean hasWidgetsByDeviceId(int deviceId) {
        //so we have tagId and deviceId
        //need to check if tag contains device
        Set<Integer> tagIds = new HashSet<>();
        for (Tag tag : getTags()) {
            List<Integer> deviceIds = tag.getDeviceIds();
            if (deviceIds.contains(deviceId)) {
                tagIds.add(tag.getId());
            }
        }

        for (Widget widget : getWidgets()) {
            if (widget instanceof TargetWidget) {
                TargetWidget targetWidget = (TargetWidget) widget;
                int targetId = targetWidget.getTargetId();
                if (targetId == deviceId || tagIds.contains(targetId)) {
                    return true;
                }
            } else if (widget instanceof MultiTargetWidget) {
                MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                if (multiTargetWidget.hasTarget(deviceId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void addWidget(Widget widget) {
        final WidgetType widgetType = widget.getType();
        // Adding a Bluetooth widget raises every top-level FrequencyWidget polling below 1000 up
        // to 1000 (for example, 500 becomes 1000) and clears the shared flag. Other widget types
        // are simply appended.
        if (widgetType == WidgetType.BLUETOOTH || widgetType == WidgetType.BLUETOOTH_SERIAL) {
            //raise too low polling frequencies
            for (Widget wi : widgets) {
                if (wi instanceof FrequencyWidget) {
                    FrequencyWidget frequencyWidget = (FrequencyWidget) wi;
                    if (frequencyWidget.getFrequency() < 1000) {
                        frequencyWidget.setFrequency(1000);
                    }
                }
            }
            isShared = false;
        }
        widgets.add(widget);
    }

    /////////////
    ////getters/setters
    //////////////

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public boolean isAppConnectedOn() {
        return isAppConnectedOn;
    }

    public void setAppConnectedOn(boolean appConnectedOn) {
        isAppConnectedOn = appConnectedOn;
    }

    public boolean isNotificationsOff() {
        return isNotificationsOff;
    }

    public void setNotificationsOff(boolean notificationsOff) {
        isNotificationsOff = notificationsOff;
    }

    /**
     * Returns 0 for positions that were never stored.
     */
    public int getScrollY(int pos) {
        return scrollCache.get(pos, 0);
    }

    public void setScrollY(int pos, int scrollY) {
        scrollCache.put(pos, scrollY);
    }

    public SparseIntArray getScrollCache() {
        return scrollCache;
    }

    /////Widgets

    public Widget getWidget(int widgetId) {
        for (Widget widget : widgets) {
            if (widget.getId() == widgetId) {
                return widget;
            } else if (widget instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) widget;
                Widget child = parentWidget.getWidget(widgetId);
                if (child != null) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first top-level widget bound to this pin and target. When the match is a child
     * of a ParentWidget, the parent is returned, not the child. Widgets that are neither single-
     * nor multi-target match on isSame alone. Returns null when none is found.
     */
    public Widget findWidgetByPinAndTargetId(int deviceId, PinType pinType, int pin) {
        for (Widget widget : widgets) {
            if (widget.isSame(deviceId, pinType, pin, false)) {
                if (widget instanceof TargetWidget) {
                    if (((TargetWidget) widget).getTargetId() == deviceId) {
                        return widget;
                    }
                } else if (widget instanceof MultiTargetWidget) {
                    if (((MultiTargetWidget) widget).hasTarget(deviceId)) {
                        return widget;
                    }
                } else {
                    return widget;
                }
            }

            if (widget instanceof ParentWidget) {
                List<Widget> children = ((ParentWidget) widget).getWidgets();
                if (children != null) {
                    for (Widget childWidget : children) {
                        if (childWidget.isSame(deviceId, pinType, pin, false)) {
                            if (childWidget instanceof TargetWidget) {
                                if (((TargetWidget) childWidget).getTargetId() == deviceId) {
                                    return widget;
                                }
                            } else if (childWidget instanceof MultiTargetWidget) {
                                if (((MultiTargetWidget) childWidget).hasTarget(deviceId)) {
                                    return widget;
                                }
                            } else {
                                return widget;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Shorthand for the overload with inputOnly set to false.
     */
    public List<Widget> findWidgetsByPinAndTargetId(int deviceId, PinType pinType, int pin) {
        return findWidgetsByPinAndTargetId(deviceId, pinType, pin, false);
    }

    /**
     * Builds the list in three passes over the top-level widgets and their direct children:
     * widgets aimed at deviceId itself, widgets aimed at any selector whose value currently equals
     * deviceId, and widgets aimed at any tag that contains deviceId. Nothing is de-duplicated, so
     * a widget reached by more than one pass appears more than once.
     */
    public List<Widget> findWidgetsByPinAndTargetId(int deviceId, PinType pinType, int pin, boolean inputOnly) {
        List<Widget> widgetList = new LinkedList<>();

        for (Widget widget : widgets) {
            // inputOnly is applied only to top-level widgets; children are always checked with
            // false.
            if (widget.isSame(deviceId, pinType, pin, inputOnly)) {
                widgetList.add(widget);
            }

            if (widget instanceof ParentWidget) {
                List<Widget> children = ((ParentWidget) widget).getWidgets();
                if (children != null) {
                    for (Widget childWidget : children) {
                        if (childWidget.isSame(deviceId, pinType, pin, false)) {
                            if (childWidget instanceof TargetWidget) {
                                if (((TargetWidget) childWidget).getTargetId() == deviceId) {
                                    widgetList.add(childWidget);
                                }
                            } else if (childWidget instanceof MultiTargetWidget) {
                                if (((MultiTargetWidget) childWidget).hasTarget(deviceId)) {
                                    widgetList.add(childWidget);
                                }
                            } else {
                                widgetList.add(childWidget);
                            }
                        }
                    }
                }
            }
        }

        // getWidgetsByType returns null rather than an empty list when there are no selectors, so
        // the null check is required.
        List<Widget> deviceSelectors = getWidgetsByType(WidgetType.DEVICE_SELECTOR);
        if (deviceSelectors != null) {
            // Selector values are compared as strings, so value "17" matches deviceId 17, but a
            // value such as "017" does not.
            String deviceIdString = String.valueOf(deviceId);

            for (Widget selectorWidget : deviceSelectors) {
                DeviceSelector deviceSelector = (DeviceSelector) selectorWidget;
                if (deviceIdString.equals(deviceSelector.getValue())) {
                    int selectedDeviceId = deviceSelector.getId();

                    //need to find widgets
                    for (Widget widget : widgets) {
                        if (widget.isSame(selectedDeviceId, pinType, pin, inputOnly)) {
                            widgetList.add(widget);
                        }
                        if (widget instanceof ParentWidget) {
                            List<Widget> children = ((ParentWidget) widget).getWidgets();
                            if (children != null) {
                                for (Widget childWidget : children) {
                                    if (childWidget.isSame(selectedDeviceId, pinType, pin, false)) {
                                        if (childWidget instanceof TargetWidget) {
                                            if (((TargetWidget) childWidget).getTargetId() == selectedDeviceId) {
                                                widgetList.add(childWidget);
                                            }
                                        } else if (childWidget instanceof MultiTargetWidget) {
                                            if (((MultiTargetWidget) childWidget).hasTarget(selectedDeviceId)) {
                                                widgetList.add(childWidget);
                                            }
                                        } else {
                                            widgetList.add(childWidget);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // In this tag pass a matching child adds its parent widget to the list, whereas the
        // earlier passes add the child itself.
        for (Tag tag : tags) {
            if (tag.getDeviceIds().contains(deviceId)) {
                int tagId = tag.getId();

                //need to find widgets
                for (Widget widget : widgets) {
                    if (widget.isSame(tagId, pinType, pin, inputOnly)) {
                        widgetList.add(widget);
                    }
                    if (widget instanceof ParentWidget) {
                        List<Widget> children = ((ParentWidget) widget).getWidgets();
                        if (children != null) {
                            for (Widget childWidget : children) {
                                if (childWidget.isSame(tagId, pinType, pin, false)) {
                                    if (childWidget instanceof TargetWidget) {
                                        if (((TargetWidget) childWidget).getTargetId() == tagId) {
                                            widgetList.add(widget);
                                        }
                                    } else if (childWidget instanceof MultiTargetWidget) {
                                        if (((MultiTargetWidget) childWidget).hasTarget(tagId)) {
                                            widgetList.add(widget);
                                        }
                                    } else {
                                        widgetList.add(widget);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return widgetList;
    }

    /**
     * Uses equals to find the stored widget and puts the given instance back at the same index,
     * replacing the old object in place. A widget that is not in the top-level list is not added.
     * updatedAt is refreshed in both cases.
     */
    public void updateWidget(Widget widget) {
        int index = widgets.indexOf(widget);
        widgets.remove(widget);
        if (index >= 0) {
            widgets.add(index, widget);
        }
        updatedAt = System.currentTimeMillis();
    }

    /**
     * Removes the widget from the top-level list or, failing that, from the first ParentWidget
     * child list that holds it, then cleans up widgets that depend on it.
     */
    public void removeWidget(Widget widget) {
        if (widgets.remove(widget)) {
            // Removing a Tabs widget drops every top-level widget whose tabId is above 0, so only
            // first-tab widgets are left.
            if (widget instanceof Tabs) {
                //remove widgets placed on other tabs
                Iterator<Widget> it = widgets.iterator();
                while (it.hasNext()) {
                    if (it.next().getTabId() > 0) {
                        it.remove();
                    }
                }
            } else if (widget instanceof DeviceSelector) {
                DeviceSelector deviceSelector = (DeviceSelector) widget;
                int selectorId = deviceSelector.getId();
                List<Integer> deviceIds = deviceSelector.getDeviceIds();
                // Widgets bound to the removed selector are redirected to the device it last
                // selected. The parse falls back to the selector's first device id, or to 0 when
                // its list is empty. For example, selector 250000 with value "12" moves
                // TargetWidgets from 250000 to 12. Multi-target widgets are instead reset with the
                // hardware model that the manager gives for target 0.
                int valueId = NumberParser.parseInt(deviceSelector.getValue(), deviceIds.isEmpty() ? 0 : deviceIds.get(0));

                for (Widget selectorWidget : widgets) {
                    if (selectorWidget instanceof TargetWidget) {
                        TargetWidget targetWidget = (TargetWidget) selectorWidget;
                        if (targetWidget.getTargetId() == selectorId) {
                            targetWidget.setTargetId(valueId);
                        }
                    } else if (selectorWidget instanceof MultiTargetWidget) {
                        MultiTargetWidget multiTargetWidget = (MultiTargetWidget) selectorWidget;
                        if (multiTargetWidget.hasTarget(selectorId)) {
                            HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByTargetId(this, 0);
                            multiTargetWidget.reset(selectorId, hardwareModel);
                        }
                    }
                }
            }
        } else {
            parentLoop:
            for (Widget widgetParenting : widgets) {
                if (widgetParenting instanceof ParentWidget) {
                    ParentWidget parentWidget = (ParentWidget) widgetParenting;
                    List<Widget> childWidgets = parentWidget.getWidgets();
                    if (childWidgets == null) {
                        continue parentLoop;
                    }

                    // For a selector inside a parent, only siblings in the same child list are
                    // retargeted; top-level widgets are left as they are.
                    if (childWidgets.remove(widget)) {
                        if (widget instanceof Tabs) {
                            //remove widgets placed on other tabs
                            Iterator<Widget> it = widgets.iterator();
                            while (it.hasNext()) {
                                if (it.next().getTabId() > 0) {
                                    it.remove();
                                }
                            }
                            //the top level list was modified, stop iterating it
                            break;
                        } else if (widget instanceof DeviceSelector) {
                            DeviceSelector deviceSelector = (DeviceSelector) widget;
                            int selectorId = deviceSelector.getId();
                            List<Integer> deviceIds = deviceSelector.getDeviceIds();
                            int valueId = NumberParser.parseInt(deviceSelector.getValue(), deviceIds.isEmpty() ? 0 : deviceIds.get(0));

                            for (Widget selectorWidget : childWidgets) {
                                if (selectorWidget instanceof TargetWidget) {
                                    TargetWidget targetWidget = (TargetWidget) selectorWidget;
                                    if (targetWidget.getTargetId() == selectorId) {
                                        targetWidget.setTargetId(valueId);
                                    }
                                } else if (selectorWidget instanceof MultiTargetWidget) {
                                    MultiTargetWidget multiTargetWidget = (MultiTargetWidget) selectorWidget;
                                    if (multiTargetWidget.hasTarget(selectorId)) {
                                        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByTargetId(this, 0);
                                        multiTargetWidget.reset(selectorId, hardwareModel);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Picks random ids and starts again on any clash with a top-level widget or one of its direct
     * children. Widgets with ids above 200000 are skipped together with their children. Device
     * selectors take their ids from a separate range instead.
     */
    public int getNextWidgetId(WidgetType newWidgetType) {
        if (newWidgetType == WidgetType.DEVICE_SELECTOR) {
            return getNextDeviceSelectorId();
        }

        int minimalWidgetId = EntityUtils.randomIdUpTo200000();

        for (Widget widget : widgets) {
            int id = widget.getId();
            //ignoring device selectors
            if (id > 200000) {
                continue;
            }
            if (id == minimalWidgetId) {
                return getNextWidgetId(newWidgetType);
            }
            if (widget instanceof ParentWidget) {
                List<Widget> children = ((ParentWidget) widget).getWidgets();
                if (children != null) {
                    for (Widget childWidget : children) {
                        if (childWidget.getId() == minimalWidgetId) {
                            return getNextWidgetId(newWidgetType);
                        }
                    }
                }
            }
        }

        return minimalWidgetId;
    }

    /**
     * Draws from the selector range and retries on a clash with any top-level id of 200000 or
     * more. Children are not checked here.
     */
    private int getNextDeviceSelectorId() {
        int minimalWidgetId = EntityUtils.randomIdFrom200000To300000();

        for (Widget widget : widgets) {
            int id = widget.getId();
            if (id < 200000) {
                continue;
            }
            if (id == minimalWidgetId) {
                return getNextDeviceSelectorId();
            }
        }

        return minimalWidgetId;
    }

    /**
     * Returns the live list itself; changes made through it change this project.
     */
    public List<Widget> getWidgets() {
        return widgets;
    }

    /**
     * Returns a new list: top-level widgets first, then each parent's full descendant list in
     * parent order. Editing it does not change the project.
     */
    public List<Widget> getAllWidgets() {
        List<Widget> allWidgets = new LinkedList<>(widgets);
        for (Widget rootWidget : widgets) {
            if (rootWidget instanceof ParentWidget) {
                List<Widget> rootWidgets = ((ParentWidget) rootWidget).getAllWidgets();
                if (rootWidgets != null) {
                    allWidgets.addAll(rootWidgets);
                }
            }
        }
        return allWidgets;
    }

    /**
     * True for anything not in the top-level list, including a widget that belongs to no parent in
     * this project.
     */
    public boolean isChildWidget(Widget widget) {
        return !widgets.contains(widget);
    }

    /**
     * Looks only at top-level parents. Returns null when no parent contains the widget.
     */
    public Widget getParentOf(Widget childWidget) {
        for (Widget widget : widgets) {
            if (widget instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) widget;
                if (parentWidget.contains(childWidget)) {
                    return widget;
                }
            }
        }

        return null;
    }

    /**
     * DeviceTiles hands back the subset of its children that goes with the given child; other
     * parents return their whole child list. Returns null when no top-level parent contains the
     * widget.
     */
    public List<Widget> getAllChildrenFromParentOf(Widget childWidget) {
        for (Widget widget : widgets) {
            if (widget instanceof ParentWidget) {
                ParentWidget parentWidget = (ParentWidget) widget;
                if (parentWidget.contains(childWidget)) {
                    if (widget instanceof DeviceTiles) {
                        return ((DeviceTiles) widget).getWidgets(childWidget);
                    } else {
                        return parentWidget.getWidgets();
                    }
                }
            }
        }

        return null;
    }

    /**
     * A tabId above 0 marks a widget placed on a tab other than the first; removeWidget uses the
     * same test when a Tabs widget goes away.
     */
    public boolean hasWidgetsOnNotDefaultTab() {
        for (Widget widget : widgets) {
            if (widget.getTabId() > 0) {
                return true;
            }
        }
        return false;
    }

    public List<Tag> getTagsByDeviceId(int deviceId) {
        List<Tag> tagsByDeviceId = new LinkedList<>();
        for (Tag tag : tags) {
            if (tag.getDeviceIds().contains(deviceId)) {
                tagsByDeviceId.add(tag);
            }
        }
        return tagsByDeviceId;
    }

    /**
     * Top-level single-target widgets also match through tags that contain the id, but children
     * match only on the raw id. When a child matches, its parent widget is added, so a parent can
     * appear once per matching child.
     */
    public List<Widget> getWidgetsByTargetId(int targetId) {
        List<Widget> widgetsByDeviceId = new LinkedList<>();

        //so we have tagId and deviceId
        //need to check if tag contains device
        Set<Integer> tagIds = new HashSet<>();
        for (Tag tag : getTags()) {
            List<Integer> deviceIds = tag.getDeviceIds();
            if (deviceIds.contains(targetId)) {
                tagIds.add(tag.getId());
            }
        }

        for (Widget widget : widgets) {
            if (widget instanceof TargetWidget) {
                TargetWidget targetWidget = (TargetWidget) widget;
                int widgetTargetId = targetWidget.getTargetId();
                if (widgetTargetId == targetId) {
                    widgetsByDeviceId.add(widget);
                } else if (tagIds.contains(widgetTargetId)) {
                    widgetsByDeviceId.add(widget);
                }
            } else if (widget instanceof MultiTargetWidget) {
                MultiTargetWidget multiTargetWidget = (MultiTargetWidget) widget;
                if (multiTargetWidget.hasTarget(targetId)) {
                    widgetsByDeviceId.add(widget);
                }
            }
            if (widget instanceof ParentWidget) {
                List<Widget> children = ((ParentWidget) widget).getWidgets();
                if (children != null) {
                    for (Widget childWidget : children) {
                        if (childWidget instanceof TargetWidget) {
                            if (((TargetWidget) childWidget).getTargetId() == targetId) {
                                widgetsByDeviceId.add(widget);
                            }
                        } else if (childWidget instanceof MultiTargetWidget) {
                            if (((MultiTargetWidget) childWidget).hasTarget(targetId)) {
                                widgetsByDeviceId.add(widget);
                            }
                        }
                    }
                }
            }
        }

        return widgetsByDeviceId;
    }

    public Widget getWidgetByType(WidgetType type) {
        return EntityUtils.findWidgetOfType(widgets, type);
    }

    /**
     * Scans only top-level widgets. Returns null, not an empty list, when no widget has this type.
     */
    public LinkedList<Widget> getWidgetsByType(WidgetType type) {
        LinkedList<Widget> list = null;
        for (Widget wi : widgets) {
            if (wi.getType() == type) {
                if (list == null) {
                    list = new LinkedList<>();
                }
                list.add(wi);
            }
        }
        return list;
    }

    public boolean containsWidgetType(WidgetType type) {
        return EntityUtils.hasWidgetOfType(widgets, type);
    }

    /////Devices

    public int getNextDeviceId() {
        if (devices.isEmpty()) {
            return 0;
        }

        int nextDeviceId = EntityUtils.randomIdUpTo100000();
        for (Device device : devices) {
            if (nextDeviceId == device.getId()) {
                return getNextDeviceId();
            }
        }

        return nextDeviceId;
    }

    /**
     * Random id in the tag range, redrawn until no existing tag uses it.
     */
    public int getNextTagId() {
        int tagId = EntityUtils.randomIdFrom100000To200000();
        for (Tag tag : tags) {
            if (tag.getId() == tagId) {
                return getNextTagId();
            }
        }
        return tagId;
    }

    public Device getDefaultDevice() {
        return getDevice(0);
    }

    public boolean hasDefaultDevice() {
        return containsDevice(0);
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public boolean containsDevice(int deviceId) {
        for (Device device : devices) {
            if (device.getId() == deviceId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves an id that may be a selector, a tag or a device, and throws
     * IllegalArgumentException when nothing matches.
     */
    public Device getDevice(int deviceId) {
        // A selector whose value names no known device does not stop the search; the id then falls
        // through to the tag check and the direct search below.
        if (deviceId >= 200000) {
            Widget selector = getWidget(deviceId);
            if (selector instanceof DeviceSelector) {
                String selectedDeviceId = ((DeviceSelector) selector).getValue();
                int deviceIdFromSelector = NumberParser.parseInt(selectedDeviceId, 0);

                for (Device device : devices) {
                    int id = device.getId();
                    if (id == deviceIdFromSelector) {
                        return device;
                    }
                }
            }
        }

        // A tag resolves to its first listed device. For example, tag 150000 with devices [3, 8]
        // returns device 3. An empty tag, or one whose first device is gone, falls through to the
        // direct search.
        if (deviceId >= 100000) {
            for (Tag tag : tags) {
                int id = tag.getId();
                if (id == deviceId) {
                    List<Integer> tagDevices = tag.getDeviceIds();

                    if (!tagDevices.isEmpty()) {
                        int firstDeviceId = tagDevices.get(0);

                        for (Device device : devices) {
                            int deviceIdFromTag = device.getId();
                            if (deviceIdFromTag == firstDeviceId) {
                                return device;
                            }
                        }
                    }
                }
            }
        }

        for (Device device : devices) {
            int id = device.getId();
            if (id == deviceId) {
                return device;
            }
        }
        throw new IllegalArgumentException("device with such deviceId does not exist");
    }

    /**
     * Equal devices are removed first, so the given instance replaces the old one and moves to the
     * end of the list.
     */
    public void addDevice(Device device) {
        if (devices.contains(device)) {
            devices.remove(device);
        }
        devices.add(device);
    }

    public void removeDevice(Device device) {
        devices.remove(device);
    }

    /**
     * Returns the token of the first device with this connection type, or null if there is none.
     */
    public String getDeviceToken(ConnectionType connectionType) {
        for (Device device : devices) {
            if (device.getConnectionType() == connectionType) {
                return device.getToken();
            }
        }

        return null;
    }

    public Device getDeviceByConnectionType(ConnectionType connectionType) {
        for (Device device : devices) {
            if (device.getConnectionType() == connectionType) {
                return device;
            }
        }

        return null;
    }

    /**
     * Returns the first device whose connection type is not among the given ones, or null. With no
     * arguments it returns the first device.
     */
    public Device getDeviceByConnectionTypeExcept(ConnectionType... connectionType) {
        for (Device device : devices) {
            ConnectionType type = device.getConnectionType();
            boolean found = false;
            for (ConnectionType connectionTypeToCheck : connectionType) {
                if (type == connectionTypeToCheck) {
                    found = true;
                }
            }

            if (!found) {
                return device;
            }
        }

        return null;
    }

    /**
     * False when there are no devices or no types are given.
     */
    public boolean containsDeviceWithAnyConnection(ConnectionType... connectionType) {
        for (Device device : devices) {
            ConnectionType type = device.getConnectionType();
            for (ConnectionType connectionTypeToCheck : connectionType) {
                if (type == connectionTypeToCheck) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only if every device's type is among the given ones. With no devices it returns true.
     */
    public boolean containsDeviceWithOnlyConnection(ConnectionType... connectionTypes) {
        for (Device device : devices) {
            ConnectionType type = device.getConnectionType();
            boolean allowed = false;
            for (ConnectionType connectionType : connectionTypes) {
                if (type == connectionType) {
                    allowed = true;
                }
            }
            if (!allowed) {
                return false;
            }
        }

        return true;
    }

    public boolean containsDeviceWithConnection(ConnectionType connectionType) {
        for (Device device : devices) {
            if (device.getConnectionType() == connectionType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Token lookup with the same three id ranges as getDevice, but it returns null instead of
     * throwing.
     */
    public String getDeviceToken(int deviceId) {
        if (deviceId < 200000) {
            if (deviceId < 100000) {
                for (Device device : devices) {
                    if (device.getId() == deviceId) {
                        return device.getToken();
                    }
                }
            } else {
                for (Tag tag : tags) {
                    if (tag.getId() == deviceId) {
                        List<Integer> tagDevices = tag.getDeviceIds();

                        if (!tagDevices.isEmpty()) {
                            int firstDeviceId = tagDevices.get(0);

                            for (Device device : devices) {
                                if (device.getId() == firstDeviceId) {
                                    return device.getToken();
                                }
                            }
                        }
                        // A matching tag with no devices, or whose first device is missing, gives
                        // null without searching further.
                        return null;
                    }
                }
            }
        } else {
            Widget selector = getWidget(deviceId);
            if (selector instanceof DeviceSelector) {
                String selectedDeviceId = ((DeviceSelector) selector).getValue();
                // An unparsable selector value falls back to 0, so the lookup then resolves to
                // device 0.
                int deviceIdFromSelector = NumberParser.parseInt(selectedDeviceId, 0);

                for (Device device : devices) {
                    int id = device.getId();
                    if (id == deviceIdFromSelector) {
                        return device.getToken();
                    }
                }
            }
        }

        return null;
    }

    /////Tags

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public boolean containsTag(int tagId) {
        for (Tag tag : tags) {
            if (tag.getId() == tagId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same replace-and-move-to-end behavior as addDevice.
     */
    public void addTag(Tag tag) {
        if (tags.contains(tag)) {
            tags.remove(tag);
        }
        tags.add(tag);
    }

    public void removeTag(Tag tag) {
        tags.remove(tag);
    }

    /**
     * Throws IllegalArgumentException when no tag has this id, unlike the by-name lookup, which
     * returns null.
     */
    public Tag getTag(int tagId) {
        for (Tag tag : tags) {
            if (tag.getId() == tagId) {
                return tag;
            }
        }

        throw new IllegalArgumentException("tag with such tagId does not exist");
    }

    public Tag getTag(String name) {
        for (Tag tag : tags) {
            // StringUtils.equals treats two nulls as equal, so a null name finds a tag whose name
            // is null.
            if (StringUtils.equals(tag.getName(), name)) {
                return tag;
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Project project = (Project) o;

        // Equality and hashCode depend only on id; name, widgets and timestamps are ignored.
        return id == project.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(Project another) {
        // Orders projects by creation time, oldest first. Equal timestamps give 0 even when the
        // ids differ.
        return this.createdAt < another.createdAt ? -1 : this.createdAt == another.createdAt ? 0 : 1;
    }

    @Override
    public String toString() {
        return "Dashboard{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", theme='" + theme + '\'' +
                '}';
    }

}
