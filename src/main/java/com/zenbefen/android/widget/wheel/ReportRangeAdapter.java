/*
 * Fills a text wheel with one row per string resource id, inserting each resolved string as the
 * argument of the format_report_range pattern.
 */
package com.zenbefen.android.widget.wheel;

import android.content.Context;

import cc.zenbefen.export.AppResources;

public final class ReportRangeAdapter extends TextWheelAdapter {

    public ReportRangeAdapter(Context context, int[] ids) {
        super(context);
        buildRangeLabels(context, ids);
    }

    protected void buildRangeLabels(Context context, int[] ids) {
        String[] labels = new String[ids.length];
        for (int i = 0; i < labels.length; i++) {
            // An ids array of length 3 gives three rows in array order, and replaceItems then
            // drops any rows that were there before.
            labels[i] = context.getString(AppResources.StringResources.format_report_range, context.getString(ids[i]));
        }
        replaceItems(labels);
    }
}
