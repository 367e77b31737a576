package com.zenbefen.android.widget.wheel;

import android.content.Context;

import com.zenbefen.android.model.widget.other.reporting.Format;

/**
 * One row per report time format, in Format order, so a row index is the Format's ordinal. Each
 * row shows the format's date pattern; TS, which writes epoch milliseconds, shows its name.
 */
public final class ReportFormatWheelAdapter extends TextWheelAdapter {

    public ReportFormatWheelAdapter(Context context) {
        super(context);
        Format[] formats = Format.values();
        String[] labels = new String[formats.length];
        for (int i = 0; i < formats.length; i++) {
            labels[i] = formats[i].getPattern() == null ? formats[i].name() : formats[i].getPattern();
        }
        replaceItems(labels);
    }
}
