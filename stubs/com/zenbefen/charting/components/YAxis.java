// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.components;

public class YAxis extends AxisBase {

    public enum AxisAlignment {
        LEFT, RIGHT
    }

    public enum LabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisAlignment axisAlignment;
    private LabelPosition position = LabelPosition.OUTSIDE_CHART;
    private boolean drawZeroLine = false;

    public YAxis(AxisAlignment axisAlignment) {
        this.axisAlignment = axisAlignment;
    }

    public AxisAlignment getAxisAlignment() {
        return axisAlignment;
    }

    public void setPosition(LabelPosition position) {
        this.position = position;
    }

    public LabelPosition getLabelPosition() {
        return position;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawFirstLabelEnabled() {
        return true;
    }

    public boolean isDrawLastLabelEnabled() {
        return true;
    }

    /**
     * Fixed at false here; the library returns the flag set through setInverted, false by default.
     */
    public boolean isInverted() {
        return false;
    }
}
