/*
 * Adds vertical gaps between RecyclerView rows: by default each row except the last gets a bottom
 * gap of spacing pixels, and with betweenOnly false every row gets a top gap instead.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class RowSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private boolean betweenOnly = true;

    public RowSpacingDecoration() {
    }

    public RowSpacingDecoration(int size, boolean betweenOnly) {
        this.spacing = size;
        this.betweenOnly = betweenOnly;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (betweenOnly) {
            // Example: with 4 items, positions 0 to 2 get the gap and position 3 gets none.
            if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing;
            }
        } else {
            outRect.top = spacing;
        }
    }
}
