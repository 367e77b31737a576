/*
 * Abstract base for tile templates that holds a numeric id, a string template id derived from it,
 * a name, mode, pin, board type, display options, widgets and bound device ids; subclasses supply
 * the tile color. The string id is built from the numeric id either in the constructor or lazily
 * in getTemplateId. Equality and hashing use only the numeric id. isChanged reports whether the
 * template holds any user content.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.Widget;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public abstract class TileTemplate {

    private int id;
    @Expose
    private final ArrayList<Widget> widgets = new ArrayList<>();
    /**
     * Both lists are final and their getters return them directly, so callers edit them in place.
     */
    private final ArrayList<Integer> deviceIds = new ArrayList<>();

    private String name;
    private String templateId;
    private TileMode mode;

    @SerializedName(value = "pin")
    private SplitPin splitPin = new SplitPin();
    /**
     * getBoardType also returns this text when the field is null, for example after
     * setBoardType(null).
     */
    private String boardType = "Generic Board";
    private boolean showDeviceName = true;
    private String iconName;

    /**
     * "TMPL" followed by the id padded with zeros to five digits: id 42 gives "TMPL00042"; ids
     * above 99999 get more digits.
     */
    private static final String TEMPLATE_ID_FORMAT = "TMPL%05d";

    /**
     * Leaves id at 0 and templateId null, so getTemplateId later yields "TMPL00000".
     */
    TileTemplate(TileMode mode) {
        this.mode = mode;
    }

    TileTemplate(int id, TileMode mode) {
        this.id = id;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        this.templateId = String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, id);
        this.mode = mode;
    }

    /**
     * Copies the scalar fields and a new SplitPin, but the widget and device id lists of the copy
     * start empty.
     */
    TileTemplate(TileTemplate copy) {
        this.id = copy.id;
        this.templateId = copy.templateId;
        this.name = copy.name;
        this.mode = copy.mode;
        this.boardType = copy.boardType;

        this.splitPin = new SplitPin(copy.splitPin);
        this.iconName = copy.iconName;
        this.showDeviceName = copy.showDeviceName;
    }

    /**
     * True when the name, pin, widgets or device ids hold anything; mode, board type, icon and
     * showDeviceName are not checked.
     */
    public boolean isChanged() {
        if (!TextUtils.isEmpty(name)) {
            return true;
        }
        if (SplitPin.isNotEmpty(splitPin)) {
            return true;
        }
        if (!widgets.isEmpty()) {
            return true;
        }
        if (!deviceIds.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean isShowDeviceName() {
        return showDeviceName;
    }

    public void setShowDeviceName(boolean showDeviceName) {
        this.showDeviceName = showDeviceName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Any tab id greater than zero counts as a tab other than the default.
     */
    public boolean hasWidgetsOnNotDefaultTab() {
        for (Widget widget : widgets) {
            if (widget.getTabId() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills a missing id string on first call and caches it; the numeric id has no setter, so the
     * cached value cannot go stale.
     */
    public String getTemplateId() {
        if (templateId == null) {
            templateId = String.format(Locale.ENGLISH, TEMPLATE_ID_FORMAT, id);
        }
        return templateId;
    }

    public int getId() {
        return id;
    }

    public ArrayList<Integer> getDeviceIds() {
        return deviceIds;
    }

    public ArrayList<Widget> getWidgets() {
        return widgets;
    }

    public String getBoardType() {
        if (boardType == null) {
            return "Generic Board";
        }
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TileMode getMode() {
        return mode;
    }

    public abstract int getTileColor();

    public abstract void setTileColor(int color);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means two different subclasses with the same id are not equal.
        if (o == null || getClass() != o.getClass()) return false;

        TileTemplate that = (TileTemplate) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
