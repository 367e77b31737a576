/*
 * Drives drag-to-reorder and swipe for a DraggableAdapter through ItemTouchHelper. Each drag step
 * is passed straight to the adapter's onItemMove. The first source position and the last target
 * position are remembered so that OnMoveListener gets one net move when the item is released.
 * Selecting or releasing a Pressable holder toggles its pressed look. If the adapter is a
 * DragStateListener, it is told the active position, or NO_POSITION once the drag ends.
 */
package com.zenbefen.android.widget.swipe;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ReorderCallback extends ItemTouchHelper.Callback {

    private final DraggableAdapter adapter;

    /**
     * Optional; when it is null, finished moves are not reported, but the adapter still moves
     * items step by step.
     */
    private OnMoveListener moveListener;

    //this is needed to track dragging state
    //if they are not the same - we will call move listener
    private int dragFrom = -1;
    private int dragTo = -1;

    public ReorderCallback(DraggableAdapter adapter) {
        this.adapter = adapter;
    }

    public void setMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isLongPressDragAllowed();
    }

    /**
     * Swipe uses the same adapter flag as long-press drag, so both gestures are enabled or
     * disabled together.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return adapter.isLongPressDragAllowed();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids allow dragging in four directions and no swiping. Other layouts allow vertical
        // dragging and swiping toward either horizontal edge.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refuses to drop an item onto a row of a different view type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // dragFrom is set only on the first step of a gesture. Dragging from position 2 to 3 and
        // then to 4 leaves dragFrom at 2 and dragTo at 4.
        if (dragFrom == -1) {
            dragFrom = viewHolder.getAdapterPosition();
        }
        dragTo = target.getAdapterPosition();

        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swiped item's adapter position is handed to the adapter, which decides what a swipe
        // does.
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The row fades as it slides: on a 400-pixel-wide row, dX = -100 gives alpha 1 -
            // 100/400 = 0.75.
            float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a real drag or swipe start marks a Pressable holder as pressed and reports its
        // position to a DragStateListener adapter; the idle state is passed straight to the
        // superclass.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof Pressable) {
                ((Pressable) viewHolder).onPressed();
                if (adapter instanceof DragStateListener) {
                    ((DragStateListener) adapter).onDragStateChanged(viewHolder.getAdapterPosition());
                }
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the opacity that a partial swipe may have lowered in onChildDraw.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof Pressable) {
            ((Pressable) viewHolder).onReleased();
            if (adapter instanceof DragStateListener) {
                ((DragStateListener) adapter).onDragStateChanged(RecyclerView.NO_POSITION);
            }
        }

        // The move is reported only when the item ended somewhere other than its start. Dragging
        // from 2 to 4 and back to 2 reports nothing.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            if (moveListener != null) {
                moveListener.onItemMoved(dragFrom, dragTo);
            }
        }
        // Resets both positions so that the next gesture records a new dragFrom.
        dragFrom = dragTo = -1;
    }

    //notifies after move is done. That is after item released after move was done.
    public interface OnMoveListener {
        void onItemMoved(int from, int to);
    }

}
