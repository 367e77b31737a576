// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.components;

public class XAxis extends AxisBase {

    public enum Position {
        TOP, BOTTOM
    }

    private Position position = Position.TOP;

    public void setPosition(Position position) {
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }

    public float getLabelRotationAngle() {
        return 0f;
    }

    /** When on, the first and last labels are kept inside the content. */
    public boolean isAvoidFirstLastClippingEnabled() {
        return false;
    }
}
