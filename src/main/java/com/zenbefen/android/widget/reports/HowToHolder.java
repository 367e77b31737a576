/*
 * Holds the how-to row, whose root view must be a TextView, and styles its text with the current
 * text theme.
 */
package com.zenbefen.android.widget.reports;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.util.ThemeHelper;

public class HowToHolder extends RecyclerView.ViewHolder {

    public HowToHolder(View view) {
        super(view);

        ThemeHelper.applyCurrentTextTheme((TextView) view);
    }

}
