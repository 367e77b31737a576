/*
 * Holds the common model of a dashboard widget: its type, id, grid position, size, label and tab,
 * plus a transient flag that blocks color updates. The typed constructor takes the starting width
 * and height from the type's size. Subclasses override copy, isChanged, updateProperty and clear,
 * and call these versions first so that each layer handles only its own fields. Equality and
 * hashing use only id and type, so two widgets that differ in position or label still compare
 * equal when those two match.
 */
package com.zenbefen.android.model.widget;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

/**
 * Represents a widget
 */
public abstract class Widget {

    public static final int DEFAULT_MIN = 0;
    public static final int DEFAULT_MAX = 255;

    public static final int NO_FRACTION = 0;
    public static final int MAX_FRACTION = 5;

    private WidgetType type;
    private int id = 0;
    private int x;
    private int y;
    private String label;
    private int width;
    private int height;

    private int tabId = 0;
    /**
     * Marked transient, so serialization skips it. It starts false, and in this class only
     * enablePinsTransparency sets it, with no way to reset it.
     */
    private transient boolean isPinTransparent = false;

    /**
     * Leaves type null and width and height at 0 until they are set; hashCode handles the null
     * type.
     */
    protected Widget() {
    }

    /**
     * Constructor.
     *
     * @param type - the type of widget. not null
     */
    public Widget(WidgetType type) {
        this.type = type;
        // The type must not be null, because its size is read here.
        Size size = type.getSize();
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    /**
     * Copies geometry, label and tab from a widget of the same type. Id and the pin-transparency
     * flag stay as they are. A type mismatch throws before any field changes.
     */
    public void copy(Widget src) {
        if (src.type != type) {
            throw new IllegalArgumentException("Wrong type");
        }
        this.width = src.width;
        this.height = src.height;
        this.x = src.x;
        this.y = src.y;
        this.label = src.label;
        this.tabId = src.tabId;
    }

    public boolean isChanged(Project project) {
        // At this level a widget counts as changed only when its label is non-empty. Subclasses
        // test their own non-default fields and fall back to this; the project argument is not
        // read here.
        return !TextUtils.isEmpty(label);
    }

    /**
     * Applies one named property given as text, and ignores names it does not know. The color
     * branch acts only on ColorWidget instances whose pins are not transparent.
     */
    public void updateProperty(String property, String value) {
        if ("label".equals(property)) {
            this.label = value;
        } else if ("color".equals(property)) {
            if (!isPinTransparent()) {
                if (this instanceof ColorWidget) {
                    ColorWidget colorWidget = (ColorWidget) this;
                    // Starts from the current color, so text that parseColor rejects keeps it. The
                    // alpha step and the default-flag reset below still run in that case.
                    int color = colorWidget.getColor();
                    try {
                        color = Color.parseColor(value);
                    } catch (IllegalArgumentException iae) {
                      //do nothing
                    }

                    //widget colors are kept opaque
                    if (Color.alpha(color) < 255) {
                        // For example, a parsed #80FF0000 with alpha 0x80 is stored as 0xFFFF0000.
                        color = ColorUtils.setAlphaComponent(color, 255);
                    }
                    colorWidget.setColor(color);
                    // Marks the color as chosen, even when parsing failed and the color did not
                    // change.
                    colorWidget.setDefaultColor(false);
                }
            }
        }
    }

    public boolean checkAndFix() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public void clear() {
    }

    public abstract boolean isSame(int deviceId, PinType type, int pin, boolean isOutput);

    public abstract void setValue(int deviceId, PinType type, int pin, String value, boolean isOutput);

    public boolean isPinTransparent() {
        return isPinTransparent;
    }

    protected void enablePinsTransparency() {
        this.isPinTransparent = true;
    }

    // ------------------------
    // Getters/Setters section
    // ------------------------

    public WidgetType getType() {
        return type;
    }

    protected void setType(WidgetType type) {
        this.type = type;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getSquare() {
        // Area in grid cells; a widget 4 wide and 3 high gives 12.
        return width * height;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public Size getSize() {
        // Builds a new Size from the two ints each time, so changing the result does not resize
        // the widget.
        return new Size(width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals an instance of its
        // parent class, even when id and type match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Widget widget = (Widget) o;

        if (id != widget.id) {
            return false;
        }

        return type == widget.type;

    }

    @Override
    public int hashCode() {
        int result = id;
        // Combines the two fields with the usual multiplier of 31, and a null type adds 0. This
        // agrees with equals, which also uses only id and type.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Widget{");
        sb.append("tabId=").append(tabId);
        sb.append(", label='").append(label).append('\'');
        sb.append(", type=").append(type);
        sb.append(", id=").append(id);
        sb.append(", x=").append(x);
        sb.append(", y=").append(y);
        sb.append(", height=").append(height);
        sb.append(", width=").append(width);
        sb.append('}');
        return sb.toString();
    }
}
