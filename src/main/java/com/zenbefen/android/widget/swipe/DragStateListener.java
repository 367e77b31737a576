package com.zenbefen.android.widget.swipe;

/**
 * An adapter that wants to know which row is being dragged, and that can move or dismiss rows.
 */
public interface DragStateListener {

    /**
     * The adapter position of the row picked up, or RecyclerView.NO_POSITION when it is released.
     */
    void onDragStateChanged(int position);

    boolean isSwipeable();

    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
