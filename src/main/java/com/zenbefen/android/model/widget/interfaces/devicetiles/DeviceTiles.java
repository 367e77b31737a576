/*
 * Models a grid of device tiles. Each tile pairs a device with a template, and each template owns
 * child widgets and a list of device ids. Selecting a tile with setActiveTile points the active
 * template's child widgets at that tile's device, and getWidgets then exposes those children. Pin
 * lookups and incoming values are routed through each tile's split pin, matched on device, pin
 * type and index. Theme switches remap template colors and queue server actions. Device removal
 * prunes ids from every template's device list.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.util.SparseIntArray;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.ParentWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.EntityUtils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DeviceTiles extends MultiTargetWidget implements ColorWidget, DeviceConnectedWidget, ParentWidget {

    public static final int MIN_COLUMNS = 1;
    public static final int MAX_COLUMNS = 8;
    public static final int MIN_ROWS = 0;
    public static final int MAX_ROWS = 8;

    public static final String DEFAULT_PREVIEW_VALUE = "3.14159265";
    public static final float DEFAULT_PREVIEW_FLOAT = 3.14159265f;
    private static final String FORMAT_TEMPLATE_NAME = "Template %s";
    private static final int DEFAULT_COLUMNS = 3;
    private static final int DEFAULT_ROWS = 0;
    public static final int TILES_DEVICE_AND_VALUE_MAX_COLUMNS = 5;
    public static final int TILES_ALL_DATA_MAX_COLUMNS = 3;

    /**
     * Maps positions to device ids. It is transient, so it is not serialized, and it is final.
     * setDeviceIds copies entries into it, and swapDeviceIds exchanges entries in place.
     */
    private final transient SparseIntArray deviceIds = new SparseIntArray();
    private boolean disableWhenOffline;

    @Expose
    private ArrayList<TileTemplate> templates = new ArrayList<>();

    @Expose
    private ArrayList<Tile> tiles = new ArrayList<>();

    private int rows = DEFAULT_ROWS;
    private int columns = DEFAULT_COLUMNS;

    private SortType sortType = SortType.CUSTOM;

    /**
     * -1 means no tile is selected. The value is kept only in memory, and setActiveTile and
     * getWidgets depend on it.
     */
    private transient int activeTemplateId = -1;

    private TextAlignment alignment = TextAlignment.MIDDLE;

    private Color color = new Color();
    private boolean isDefaultColor;

    /**
     * Builds a template but does not add it to templates, so the caller must add it. The name
     * counts existing templates: with two present it becomes "Template 3". The id is random and
     * unique among current templates.
     */
    public TileTemplate createTileTemplate(TileMode mode, AppTheme appTheme) {
        int tileColor = getColor();
        String name = String.format(FORMAT_TEMPLATE_NAME, getTemplates().size() + 1);

        switch (mode) {
            case BUTTON: {
                ButtonTileTemplate newTemplate = new ButtonTileTemplate(getNextTileTemplateId());
                newTemplate.setName(name);
                // Button templates get an on/off pin range of 0..1, while dimmer and other
                // templates get 0..255.
                newTemplate.getSplitPin().setMin(0f);
                newTemplate.getSplitPin().setMax(1f);
                // The text and icon color contrasts with the theme: the dark color on light themes
                // and the light color otherwise.
                int textColor = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
                ButtonTileTemplate.State stateOff = newTemplate.getStateOff();
                stateOff.setTileColor(tileColor);
                stateOff.setIconColor(textColor);
                stateOff.setTextColor(textColor);
                ButtonTileTemplate.State stateOn = newTemplate.getStateOn();
                // The on-state tile takes the theme's primary color, and the off-state tile takes
                // the widget's own color.
                stateOn.setTileColor(appTheme.getPrimaryColor());
                stateOn.setIconColor(textColor);
                stateOn.setTextColor(textColor);
                return newTemplate;
            }
            case DIMMER: {
                DimmerTileTemplate newTemplate = new DimmerTileTemplate(getNextTileTemplateId());
                newTemplate.setName(name);
                newTemplate.getSplitPin().setMin(0f);
                newTemplate.getSplitPin().setMax(255f);
                newTemplate.setTextColor(appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor());
                newTemplate.setTileColor(tileColor);
                newTemplate.setLevelColor(tileColor);
                return newTemplate;
            }
            // Every mode other than BUTTON and DIMMER produces a page template.
            default: {
                PageTileTemplate newTemplate = new PageTileTemplate(getNextTileTemplateId());
                newTemplate.setName(name);
                newTemplate.getSplitPin().setMin(0f);
                newTemplate.getSplitPin().setMax(255f);
                newTemplate.setTextColor(appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor());
                newTemplate.setTileColor(tileColor);
                return newTemplate;
            }
        }
    }

    public DeviceTiles() {
        super(WidgetType.DEVICE_TILES);
        setWidth(8);
        setHeight(6);
        enablePinsTransparency();
    }

    /**
     * Copies layout, color and flags, and rebuilds templates through per-mode copy constructors so
     * the two widgets share no template objects. Tiles, sort type and the device id map are not
     * copied here.
     */
    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof DeviceTiles) {
            DeviceTiles newDeviceTiles = (DeviceTiles) widget;
            this.columns = newDeviceTiles.getColumns();
            this.rows = newDeviceTiles.getRows();
            this.alignment = newDeviceTiles.alignment;
            // Copies the value into this widget's own Color instance instead of sharing the
            // source's instance.
            this.color.set(newDeviceTiles.color);
            this.isDefaultColor = newDeviceTiles.isDefaultColor;
            this.disableWhenOffline = newDeviceTiles.disableWhenOffline;

            templates.clear();
            for (TileTemplate template : newDeviceTiles.getTemplates()) {
                // The cast relies on each template's mode matching its class, for example BUTTON
                // with ButtonTileTemplate.
                switch (template.getMode()) {
                    case BUTTON:
                        templates.add(new ButtonTileTemplate((ButtonTileTemplate) template));
                        break;
                    case DIMMER:
                        templates.add(new DimmerTileTemplate((DimmerTileTemplate) template));
                        break;
                    default:
                        templates.add(new PageTileTemplate((PageTileTemplate) template));
                        break;
                }
            }
        }
    }

    @Override
    public void initTheme(AppTheme appTheme) {
        setColor(appTheme.parseColor(appTheme.widget.deviceTiles.getGridElementColor(),
                appTheme.widget.deviceTiles.getGridElementAlpha()));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean twoColors, List<ServerAction> outActions, int appId) {
        // Only two-color theme switches are handled. Otherwise nothing changes, no actions are
        // queued and the method returns false.
        if (twoColors) {
            boolean isViewsUpdated = ColorWidget.changeColor(this, oldTheme, newTheme, true);
            if (isViewsUpdated) {
                outActions.add(SetWidgetPropertyAction.newColorChangeAction(appId, getId(), getColor()));
            }
            // Each template's colors are remapped one by one. If any of them changes, exactly one
            // UpdateDeviceTilesTemplateAction is queued for that template.
            for (TileTemplate tileTemplate : templates) {
                boolean isChanged = false;
                int newColor = ThemableWidget.getColor(tileTemplate.getTileColor(), oldTheme, newTheme);
                if (newColor != tileTemplate.getTileColor()) {
                    tileTemplate.setTileColor(newColor);
                    isChanged = true;
                    isViewsUpdated = true;
                }
                if (tileTemplate instanceof PageTileTemplate) {
                    PageTileTemplate tile = (PageTileTemplate) tileTemplate;
                    newColor = ThemableWidget.getColor(tile.getTextColor(), oldTheme, newTheme);
                    if (newColor != tile.getTextColor()) {
                        tile.setTextColor(newColor);
                        isChanged = true;
                        isViewsUpdated = true;
                    }
                } else if (tileTemplate instanceof DimmerTileTemplate) {
                    DimmerTileTemplate tile = (DimmerTileTemplate) tileTemplate;
                    newColor = ThemableWidget.getColor(tile.getTextColor(), oldTheme, newTheme);
                    if (newColor != tile.getTextColor()) {
                        tile.setTextColor(newColor);
                        isChanged = true;
                        isViewsUpdated = true;
                    }
                    newColor = ThemableWidget.getColor(tile.getLevelColor(), oldTheme, newTheme);
                    if (newColor != tile.getLevelColor()) {
                        tile.setLevelColor(newColor);
                        isChanged = true;
                        isViewsUpdated = true;
                    }
                } else if (tileTemplate instanceof ButtonTileTemplate) {
                    ButtonTileTemplate tile = (ButtonTileTemplate) tileTemplate;
                    // For button templates the on-state colors and the off-state icon and text
                    // colors are remapped here; the off-state tile color is the template tile
                    // color remapped above.
                    ButtonTileTemplate.State stateOn = tile.getStateOn();
                    newColor = ThemableWidget.getColor(stateOn.getTileColor(), oldTheme, newTheme);
                    if (newColor != stateOn.getTileColor()) {
                        stateOn.setTileColor(newColor);
                        isChanged = true;
                        isViewsUpdated = true;
                    }
                    newColor = ThemableWidget.getColor(stateOn.getIconColor(), oldTheme, newTheme);
                    if (newColor != stateOn.getIconColor()) {
                        stateOn.setIconColor(newColor);
                        isChanged = true;
                        isViewsUpdated = true;
                    }
                    newColor = ThemableWidget.getColor(stateOn.getTextColor(), oldTheme, newTheme);
                    if (newColor != stateOn.getTextColor()) {
                        stateOn.setTextColor(newColor);
                        isChanged = true;
                        isViewsUpdated = true;
                    }
                    ButtonTileTemplate.State stateOff = tile.getStateOff();
                    newColor = ThemableWidget.getColor(stateOff.getIconColor(), oldTheme, newTheme);
                    if (newColor != stateOff.getIconColor()) {
                        stateOff.setIconColor(newColor);
                        isChanged = true;
                        isViewsUpdated = true;
                    }
                    newColor = ThemableWidget.getColor(stateOff.getTextColor(), oldTheme, newTheme);
                    if (newColor != stateOff.getTextColor()) {
                        stateOff.setTextColor(newColor);
                        isChanged = true;
                        isViewsUpdated = true;
                    }
                }
                if (isChanged) {
                    outActions.add(new UpdateDeviceTilesTemplateAction(appId, getId(), tileTemplate));
                }
            }
            // True when the widget color or any template color changed.
            return isViewsUpdated;
        }
        return false;
    }

    @Override
    public boolean isChanged(Project project) {
        // Defaults are 3 columns, 0 rows, no offline disabling, MIDDLE alignment and exactly one
        // unchanged template. The size test comes before get(0), so an empty template list
        // short-circuits to true instead of throwing.
        return (columns != 3
                || rows != 0
                || disableWhenOffline
                || alignment != TextAlignment.MIDDLE
                || (templates.size() > 1 || templates.size() == 0)
                || templates.get(0).isChanged()
                || super.isChanged(project));
    }

    public boolean isDisableWhenOffline() {
        return disableWhenOffline;
    }

    public void setDisableWhenOffline(boolean disableWhenOffline) {
        this.disableWhenOffline = disableWhenOffline;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int newColor) {
        this.color.set(newColor);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean newValue) {
        this.isDefaultColor = newValue;
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public SparseIntArray getDeviceIds() {
        return deviceIds;
    }

    /**
     * Copies the caller's entries into the final map, so later edits to the argument do not affect
     * this widget.
     */
    public void setDeviceIds(SparseIntArray deviceIds) {
        this.deviceIds.clear();
        for (int i = 0; i < deviceIds.size(); i++) {
            this.deviceIds.put(deviceIds.keyAt(i), deviceIds.valueAt(i));
        }
    }

    /**
     * -1 stands for a missing position, and the swap only happens when both positions exist. For
     * example, {0→7, 1→9} becomes {0→9, 1→7}.
     */
    public void swapDeviceIds(int positionFrom, int positionTo) {
        int deviceIdFrom = deviceIds.get(positionFrom, -1);
        int deviceIdTo = deviceIds.get(positionTo, -1);

        if (deviceIdFrom != -1 && deviceIdTo != -1) {
            deviceIds.put(positionFrom, deviceIdTo);
            deviceIds.put(positionTo, deviceIdFrom);
        }
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setActiveTile(Tile selectedTile) {
        // A null tile deselects: the previous template's child widgets get target -1 and the
        // active id is cleared.
        if (selectedTile == null) {
            TileTemplate template = getTemplateById(activeTemplateId);
            activeTemplateId = -1;
            if (template == null) {
                return;
            }
            List<Widget> tileWidgets = template.getWidgets();
            //resetting target ids
            for (Widget widget : tileWidgets) {
                if (widget instanceof TargetWidget) {
                    ((TargetWidget) widget).setTargetId(-1);
                } else if (widget instanceof MultiTargetWidget) {
                    ((MultiTargetWidget) widget).setTargetId(-1);
                }
            }
        } else {
            // The id is recorded before the lookup, so if the template is missing, getWidgets
            // returns null until the next call.
            activeTemplateId = selectedTile.getTemplateId();
            TileTemplate selectedTemplate = getTemplateById(activeTemplateId);
            if (selectedTemplate == null) {
                return;
            }
            List<Widget> tileWidgets = selectedTemplate.getWidgets();
            int deviceId = selectedTile.getDeviceId();
            //pointing target ids to the tile's device
            for (Widget widget : tileWidgets) {
                if (widget instanceof TargetWidget) {
                    ((TargetWidget) widget).setTargetId(deviceId);
                } else if (widget instanceof MultiTargetWidget) {
                    ((MultiTargetWidget) widget).setTargetId(deviceId);
                }
            }
        }
    }

    /**
     * Returns the live child list of the active template, or null when no tile is selected or its
     * template is gone.
     */
    @Override
    public List<Widget> getWidgets() {
        if (activeTemplateId == -1) {
            return null;
        }
        TileTemplate template = getTemplateById(activeTemplateId);
        if (template == null) {
            return null;
        }
        return template.getWidgets();
    }

    /**
     * Collects children of every template, whether or not a tile is active.
     */
    @Override
    public List<Widget> getAllWidgets() {
        List<Widget> allWidgets = new LinkedList<>();
        for (TileTemplate template : templates) {
            allWidgets.addAll(template.getWidgets());
        }
        return allWidgets;
    }

    @Override
    public Widget getWidget(int id) {
        for (TileTemplate template : templates) {
            Widget widget = EntityUtils.findWidgetById(template.getWidgets(), id);
            if (widget != null) {
                return widget;
            }
        }
        return null;
    }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }

    public ArrayList<TileTemplate> getTemplates() {
        return templates;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public boolean contains(Widget widget) {
        for (TileTemplate template : templates) {
            if (template.getWidgets().contains(widget)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the owning template's own list, so edits to it change that template.
     */
    public List<Widget> getWidgets(Widget widget) {
        for (TileTemplate template : templates) {
            List<Widget> parentWidgets = template.getWidgets();
            if (parentWidgets.contains(widget)) {
                return parentWidgets;
            }
        }
        return null;
    }

    public ArrayList<Integer> getDeviceIds(Widget widget) {
        for (TileTemplate template : templates) {
            if (template.getWidgets().contains(widget)) {
                return template.getDeviceIds();
            }
        }
        return null;
    }

    public TileTemplate getTemplateById(int id) {
        for (TileTemplate tileTemplate : templates) {
            if (tileTemplate.getId() == id) {
                return tileTemplate;
            }
        }
        return null;
    }

    /**
     * Matches on the string template id, ignoring case, unlike getTemplateById, which compares the
     * numeric id.
     */
    public TileTemplate getTemplateByID(String id) {
        for (TileTemplate tileTemplate : templates) {
            if (tileTemplate.getTemplateId().equalsIgnoreCase(id)) {
                return tileTemplate;
            }
        }
        return null;
    }

    public Tile getTileByDeviceId(int deviceId) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() == deviceId) {
                return tile;
            }
        }
        return null;
    }

    /**
     * One entry per tile in tile order, so a device used by two tiles appears twice.
     */
    @Override
    public int[] getTargets() {
        int[] ids = new int[tiles.size()];
        int i = 0;
        for (Tile tile : tiles) {
            ids[i++] = tile.getDeviceId();
        }
        return ids;
    }

    /**
     * Checks the templates' device lists, while getTargets and isDeviceConnected look at tiles.
     */
    @Override
    public boolean hasTarget(int targetId) {
        for (TileTemplate tile : templates) {
            if (tile.getDeviceIds().contains(targetId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Pin[] getPins(int targetId) {
        List<Pin> pins = new LinkedList<>();

        for (Tile tile : tiles) {
            SplitPin splitPin = tile.getSplitPin();
            // Tiles whose split pin does not pass isNotEmpty contribute no pin.
            if (!SplitPin.isNotEmpty(splitPin)) {
                continue;
            }

            if (tile.getDeviceId() == targetId) {
                pins.add(new Pin(splitPin.getPinIndex(), splitPin.getPinType()));
            }
        }

        return pins.toArray(new Pin[pins.size()]);
    }

    @Override
    public boolean isDeviceRemovalAllowed() {
        return true;
    }

    @Override
    public boolean onTargetModelChanged(int targetId, HardwareModel oldBoardType, HardwareModel newBoardType, int gridId, List<ServerAction> actions) {
        return false;
    }

    @Override
    public void reset(int targetId, HardwareModel boardType) {
        for (Tile tile : tiles) {
            if (tile.getSplitPin() == null) {
                continue;
            }

            if (tile.getDeviceId() == targetId) {
                // A null board type clears the tile's UI pin. Otherwise the tile adapts itself to
                // the new board model.
                if (boardType == null) {
                    tile.getSplitPin().setUiPin(null);
                } else {
                    tile.onTargetModelChange(boardType);
                }
            }
        }
    }

    @Override
    public void initTargetModel(int targetId, HardwareModel boardType) {
        //nothing
    }

    @Override
    public boolean isSame(int targetId, PinType pinType, int pinId, boolean isInput) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() != targetId) {
                continue;
            }

            SplitPin splitPin = tile.getSplitPin();
            if (splitPin == null) {
                continue;
            }

            if (splitPin.getPinIndex() == pinId && splitPin.getPinType() == pinType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every tile on the target device whose pin type and index match receives the value, not just
     * the first one.
     */
    @Override
    public void setValue(int targetId, PinType pinType, int pinId, String value, boolean isIntermediate) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() != targetId) {
                continue;
            }

            SplitPin splitPin = tile.getSplitPin();
            if (splitPin == null) {
                continue;
            }

            if (splitPin.getPinIndex() == pinId && splitPin.getPinType() == pinType) {
                splitPin.setValue(value);
            }
        }
    }

    @Override
    public boolean isDeviceConnected(int deviceId) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() == deviceId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDeviceRemoved(int targetId, int itemsLeft, List<ServerAction> actions) {
        for (TileTemplate template : templates) {
            ArrayList<Integer> targetIds = template.getDeviceIds();
            if (targetIds.contains(targetId)) {
                // Integer.valueOf selects remove(Object) rather than remove(int index), so the
                // device id itself is removed, not the element at that position. Only the first
                // occurrence is removed.
                targetIds.remove(Integer.valueOf(targetId));
            }
        }
    }

    @Override
    public void removeNotExistingDevices(List<Device> devices, int ownerId, List<ServerAction> actions) {
        for (TileTemplate template : templates) {
            Iterator<Integer> it = template.getDeviceIds().iterator();
            while (it.hasNext()) {
                Device device = Device.find(devices, it.next());
                if (device == null) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is being traversed.
                    it.remove();
                }
            }
        }
    }

    /**
     * Draws a random id and recurses whenever it collides with an existing template id, so the
     * returned id is unique among current templates.
     */
    private int getNextTileTemplateId() {
        int id = EntityUtils.randomId();
        for (TileTemplate tileTemplate : templates) {
            if (id == tileTemplate.getId()) {
                return getNextTileTemplateId();
            }
        }
        return id;
    }

}
