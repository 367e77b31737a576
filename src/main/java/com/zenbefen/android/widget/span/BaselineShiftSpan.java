/*
 * Shifts the baseline by the paint's ascent times a given scale, replacing SuperscriptSpan's shift
 * since neither update method calls super. Measuring and drawing use the same formula, and the
 * scale is parcelled after the superclass data, in the order the Parcel constructor reads it.
 */
package com.zenbefen.android.widget.span;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

/**
 * Baseline shift span.
 *
 */
public class BaselineShiftSpan extends SuperscriptSpan {

    public static final Creator<BaselineShiftSpan> CREATOR = new Creator<BaselineShiftSpan>() {
        @Override
        public BaselineShiftSpan createFromParcel(Parcel in) {
            return new BaselineShiftSpan(in);
        }

        @Override
        public BaselineShiftSpan[] newArray(int size) {
            return new BaselineShiftSpan[size];
        }
    };

    private final float scale;

    public BaselineShiftSpan(float scale) {
        this.scale = scale;
    }

    private BaselineShiftSpan(Parcel in) {
        super(in);
        scale = in.readFloat();
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Ascent is negative, so a positive scale raises the text: an ascent of -30 with scale 0.5
        // adds -15.
        tp.baselineShift += (tp.ascent() * scale);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.baselineShift += (tp.ascent() * scale);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(scale);
    }

}
