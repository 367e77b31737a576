/*
 * Model of a timer widget on one pin. It holds a start time and a stop time, each with a value
 * string, plus a min/max range and a font size, on top of the colour and pin state it inherits.
 * copy pulls these fields from another Timer after the parent copy, and updateProperty takes new
 * "min" or "max" text. isChanged reports whether any of these fields differs from its initial
 * default, and otherwise defers to the parent.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

public final class Timer extends ColorOnePinWidget {

    private static final int DEFAULT_HIGH = 1;
    private static final int DEFAULT_LOW = 0;

    /**
     * -1 marks a time that has not been set, and isChanged treats any other value as a change.
     */
    private int startTime = -1;
    private String startValue;
    private int stopTime = -1;
    private String stopValue;
    /**
     * Serialised under the key "min", the same name updateProperty matches, so the stored key and
     * the updated property agree.
     */
    @SerializedName(value = "min")
    private float low = DEFAULT_LOW;
    @SerializedName(value = "max")
    private float high = DEFAULT_HIGH;
    private FontSize fontSize = FontSize.MEDIUM;

    /**
     * Starts 3 cells wide, 1 high and white.
     */
    public Timer() {
        super(WidgetType.TIMER);
        setWidth(3);
        setHeight(1);
        setColor(Color.WHITE);
    }

    @Override
    public void copy(Widget widget) {
        // Parent fields are copied first for any widget type. The timer fields follow only when
        // the source is also a Timer, so copying from another widget type leaves them as they
        // were.
        super.copy(widget);
        if (widget instanceof Timer) {
            Timer timer = (Timer) widget;
            this.startTime = timer.startTime;
            this.startValue = timer.startValue;
            this.stopTime = timer.stopTime;
            this.stopValue = timer.stopValue;
            this.low = timer.low;
            this.high = timer.high;
            this.fontSize = timer.fontSize;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // The first field found away from its default returns true. For example, a stopTime of
        // 3600 with everything else at its default returns true here, without reaching the parent
        // check.
        if (startTime != -1 || stopTime != -1) {
            return true;
        }

        if (fontSize != FontSize.MEDIUM) {
            return true;
        }

        // Float.compare treats -0.0 as different from 0, so a low of -0.0 counts as changed here,
        // where != would not.
        if (Float.compare(high, DEFAULT_HIGH) != 0 || Float.compare(low, DEFAULT_LOW) != 0) {
            return true;
        }

        return super.isChanged(project);
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    @Override
    public void updateProperty(String property, String data) {
        // The parent handles the property first. Only "min" and "max" then update the range, and
        // any other property leaves it untouched.
        super.updateProperty(property, data);

        if ("min".equals(property)) {
            low = NumberParser.parseFloat(data, low);
        } else if ("max".equals(property)) {
            high = NumberParser.parseFloat(data, high);
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public String getStartValue() {
        return startValue;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public String getStopValue() {
        return stopValue;
    }

    public void setStopValue(String stopValue) {
        this.stopValue = stopValue;
    }
}
