/*
 * Image widget with no pin that shows an image by id with a color that can follow the app theme.
 * The theme sets the color in initTheme, and changeTheme queues a server action whenever
 * changeColor reports a new color. isChanged counts a set image id as a change before asking the
 * base class.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class Image extends NoPinWidget implements GradientColorWidget {

    /**
     * Created once and then only changed through set, so this widget always owns its own Color
     * instance.
     */
    private Color color;
    private boolean isDefaultColor;
    private boolean isColorOverlay;

    private String imageId;

    public Image() {
        super(WidgetType.IMAGE);

        this.color = new Color();
        this.isDefaultColor = true;
        this.isColorOverlay = false;

        setWidth(4);
        setHeight(3);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        if (!(src instanceof Image)) {
            return;
        }

        // Copies the color value into this widget's own Color along with both flags; imageId is
        // left as it was.
        Image srcImage = (Image) src;
        this.color.set(srcImage.color);
        this.isDefaultColor = srcImage.isDefaultColor;
        this.isColorOverlay = srcImage.isColorOverlay;
    }

    @Override
    public void initTheme(AppTheme theme) {
        // Sets the theme's default color for this widget type; isDefaultColor is not touched.
        setColor(theme.getDefaultColor(getType()));
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean force, List<ServerAction> outActions, int tabId) {
        // When the color changes, a color-change action for this widget on tabId is added to
        // outActions; the return value tells whether one was added.
        if (changeColor(oldTheme, newTheme, force)) {
            outActions.add(SetWidgetPropertyAction.newColorChangeAction(tabId, getId(), getColor()));
            return true;
        }
        return false;
    }

    @Override
    public boolean isChanged(Project project) {
        // A set image id counts as a change; color and flags are left to the base check.
        if (imageId != null) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isColorOverlay() {
        return isColorOverlay;
    }

    public void setColorOverlay(boolean colorOverlay) {
        isColorOverlay = colorOverlay;
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int color) {
        // Writes into the existing Color rather than replacing it.
        this.color.set(color);
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
