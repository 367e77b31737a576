/*
 * Keeps the segment labels of a one-pin control and reports a change whenever they differ from the
 * two default labels. Copying clones the label array, so later edits to either widget's array stay
 * apart. A "labels" property update, after the superclass has handled it, replaces the whole array
 * with the split value.
 */
package com.zenbefen.android.model.widget.interfaces;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * A row of labelled segments; selecting segment i writes i + 1 to the pin.
 */
public class SegmentedControl extends ColorOnePinWidget {

    /**
     * isChanged compares against exactly these two strings, so a change to this default must be
     * matched there.
     */
    private String[] labels = new String[]{"Item 1", "Item 2"};

    public SegmentedControl() {
        super(WidgetType.SEGMENTED_CONTROL);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof SegmentedControl) {
            String[] srcLabels = ((SegmentedControl) src).labels;
            // Each widget gets its own array; a null source array stays null.
            this.labels = srcLabels == null ? null : srcLabels.clone();
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Any departure from the default pair counts as changed without asking the superclass:
        // null, a different count such as three labels, or other text.
        if (labels == null || labels.length != 2
                || !"Item 1".equals(labels[0]) || !"Item 2".equals(labels[1])) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void updateProperty(String property, String value) {
        super.updateProperty(property, value);
        if ("labels".equals(property) && value != null) {
            // A null value leaves the current labels in place.
            this.labels = com.zenbefen.android.model.protocol.HardwareMessage.split(value);
        }
    }

    public String[] getLabels() {
        return labels;
    }

    public void setLabels(String[] labels) {
        // Keeps the caller's array as is, unlike copy, which clones.
        this.labels = labels;
    }
}
