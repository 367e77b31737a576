// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.zenbefen.charting.utils.Utils;

/** Settings shared by the axes, limit lines, legend and description. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private float xOffset = Utils.convertDpToPixel(5f);
    private float yOffset = Utils.convertDpToPixel(5f);
    private Typeface typeface = null;
    private float textSize = Utils.convertDpToPixel(10f);
    private int textColor = Color.BLACK;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getXOffset() {
        return xOffset;
    }

    /** The offset is given in dp. */
    public void setXOffset(float xOffset) {
        this.xOffset = Utils.convertDpToPixel(xOffset);
    }

    public float getYOffset() {
        return yOffset;
    }

    /** The offset is given in dp. */
    public void setYOffset(float yOffset) {
        this.yOffset = Utils.convertDpToPixel(yOffset);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The size is given in dp and kept in pixels. */
    public void setTextSize(float size) {
        this.textSize = Utils.convertDpToPixel(size);
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
