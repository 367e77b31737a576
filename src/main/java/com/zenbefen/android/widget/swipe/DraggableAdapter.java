package com.zenbefen.android.widget.swipe;

/**
 * An adapter whose rows ReorderCallback can move by drag and remove by swipe.
 */
public interface DraggableAdapter {

    /**
     * Moves the row at fromPosition to toPosition; returns whether it moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Whether a long press starts a drag; swiping follows the same flag.
     */
    boolean isLongPressDragAllowed();

    void onItemSwiped(int position);
}
