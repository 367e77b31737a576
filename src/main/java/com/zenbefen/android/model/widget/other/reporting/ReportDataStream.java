/*
 * Names one pin by type and index for a report, with a display label and a selection flag that do
 * not affect equality.
 */
package com.zenbefen.android.model.widget.other.reporting;

import com.zenbefen.android.model.enums.PinType;

/**
 * A pin whose data a report includes. Streams are equal when pin type and index are.
 */
public class ReportDataStream {

    public PinType pinType;
    public int pinIndex;
    public String label;
    public boolean isSelected;

    public ReportDataStream(PinType pinType, int pinIndex, String label) {
        this.pinType = pinType;
        this.pinIndex = pinIndex;
        this.label = label;
    }

    /**
     * Copies all four fields, including isSelected, so the copy can be toggled without touching
     * the original.
     */
    public ReportDataStream(ReportDataStream copy) {
        this.pinType = copy.pinType;
        this.pinIndex = copy.pinIndex;
        this.label = copy.label;
        this.isSelected = copy.isSelected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReportDataStream that = (ReportDataStream) o;
        return pinIndex == that.pinIndex && pinType == that.pinType;
    }

    @Override
    public int hashCode() {
        // Hashes only pinType and pinIndex, matching equals; a null pinType counts as 0, so a
        // null-typed stream at index 3 hashes to 3.
        int result = pinType != null ? pinType.hashCode() : 0;
        result = 31 * result + pinIndex;
        return result;
    }

    @Override
    public String toString() {
        return "ReportDataStream{" + pinType + pinIndex + ", label='" + label + "', isSelected=" + isSelected + '}';
    }
}
