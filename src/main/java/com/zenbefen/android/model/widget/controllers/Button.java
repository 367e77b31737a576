/*
 * Models a one-pin button in push or switch mode that sends values between a low and a high bound,
 * which the JSON form stores as min and max. The constructor forces a 2 by 2 size. Copy, isChanged
 * and updateProperty each call the parent first and then handle the button's own fields. Clear
 * puts the pin value back to low, and isButtonHigh compares the current value with high.
 */
package com.zenbefen.android.model.widget.controllers;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

/**
 * Model of Button widget
 */
public final class Button extends ColorOnePinWidget {

    public static final int DEFAULT_WIDTH = 2;

    /**
     * The JSON names are min and max, and updateProperty accepts both these names and low and
     * high.
     */
    @SerializedName("min") private float low = 0f;
    @SerializedName("max") private float high = 1f;
    private boolean pushMode = true;

    private String onLabel;
    private String offLabel;

    private FontSize fontSize = FontSize.MEDIUM;

    public Button() {
        super(WidgetType.BUTTON);

        // Replaces the size that the base constructor took from the BUTTON type.
        setWidth(DEFAULT_WIDTH);
        setHeight(DEFAULT_WIDTH);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        // super.copy has already rejected other types, so this check only guards the cast.
        if (src instanceof Button) {
            Button srcButton = (Button) src;
            this.pushMode = srcButton.pushMode;
            this.onLabel = srcButton.onLabel;
            this.offLabel = srcButton.offLabel;
            this.low = srcButton.low;
            this.high = srcButton.high;
            this.fontSize = srcButton.fontSize;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // The defaults are push mode, medium font, empty on and off labels, low 0 and high 1. Any
        // field that differs from these counts as a change before the label check in the base
        // class.
        if (!pushMode) {
            return true;
        }

        if (fontSize != FontSize.MEDIUM) {
            return true;
        }

        if (!TextUtils.isEmpty(onLabel) || !TextUtils.isEmpty(offLabel)) {
            return true;
        }

        if (Float.compare(high, 1) != 0 || Float.compare(low, 0) != 0) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public void clear() {
        super.clear();
        // Writes low back as text; with low 0 the value becomes "0.0".
        setValue(String.valueOf(low));
    }

    @Override
    public void updateProperty(String property, String value) {
        // The base class handles label and color first. The names below do not overlap with those.
        super.updateProperty(property, value);

        if ("onLabel".equals(property)) {
            this.onLabel = value;
        } else if ("offLabel".equals(property)) {
            this.offLabel = value;
        } else if ("low".equals(property) || "min".equals(property)) {
            // NumberParser gets 0 and 1 as the fallbacks for low and high, which match the field
            // defaults.
            this.low = NumberParser.parseFloat(value, 0f);
        } else if ("high".equals(property) || "max".equals(property)) {
            this.high = NumberParser.parseFloat(value, 1f);
        }
    }

    public static boolean isButtonHigh(Button button) {
        // The value is parsed with low as the fallback and truncated to int before it is compared
        // with high. With low 0 and high 1, the values "1" and "1.7" both count as high and "0.9"
        // does not. Only a whole-number high can ever match.
        return Float.compare((int) NumberParser.parseFloat(button.getValue(), button.getLow()), button.getHigh()) == 0;
    }

    // ------------------------
    // Getters/Setters section
    // ------------------------

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public String getOffLabel() {
        return offLabel;
    }

    public void setOffLabel(String offLabel) {
        this.offLabel = offLabel;
    }

    public String getOnLabel() {
        return onLabel;
    }

    public void setOnLabel(String onLabel) {
        this.onLabel = onLabel;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }
}
