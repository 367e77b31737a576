/*
 * Lets list rows be swiped toward either horizontal edge and hands the swiped adapter position to
 * a SwipeSource. Dragging is turned off. A swipe is offered only when the source allows it, the
 * holder is a RecipientBinder and the layout is not a grid. The row fades as it slides, and its
 * opacity is restored when the gesture ends.
 */
package com.zenbefen.android.widget.swipe;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeDeleteCallback extends ItemTouchHelper.Callback {

    private final SwipeSource source;

    public SwipeDeleteCallback(SwipeSource source) {
        this.source = source;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Flags of 0 turn off both drag and swipe for this holder, so rows of other holder types,
        // and all rows while the source disables swiping, stay fixed.
        if (!source.isSwipeEnabled() || !(viewHolder instanceof RecipientBinder)) {
            return makeMovementFlags(0, 0);
        }

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Dragging is never enabled, so every move is refused.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        source.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls in proportion to the slide: on a 200-pixel-wide row, dX = 50 gives
            // alpha 0.75.
            float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the alpha that onChildDraw lowered, so a recycled row is fully opaque again.
        viewHolder.itemView.setAlpha(1.0f);
    }

}
