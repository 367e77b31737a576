// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/** A horizontal line at a value, with an optional label. */
public class LimitLine extends ComponentBase {

    public enum LabelPosition {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    private float limit = 0f;
    private String label = "";
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = 2f;
    private DashPathEffect dashPathEffect = null;
    private Paint.Style textStyle = Paint.Style.FILL_AND_STROKE;
    private LabelPosition labelPosition = LabelPosition.RIGHT_TOP;

    public LimitLine() {
    }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

    public Paint.Style getTextStyle() {
        return textStyle;
    }

    public LabelPosition getLabelPosition() {
        return labelPosition;
    }
}
