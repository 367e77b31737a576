/*
 * Gives every RecyclerView item equal left and right insets, and adds a top gap only to items
 * after the first, so vertical space falls between rows but never above the first row or below any
 * row.
 */
package com.zenbefen.android.widget.reports.recipients;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpacing;
    private final int horizontalSpacing;

    public ItemSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // A view with no adapter position (-1) also fails this test and gets no top gap.
        if (position > 0) {
            outRect.top = verticalSpacing;
        }

        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;
        outRect.bottom = 0;
    }
}
