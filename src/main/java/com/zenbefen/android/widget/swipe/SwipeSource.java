/*
 * Lets a swipe callback ask whether swiping is allowed and report the adapter position of a swiped
 * item.
 */
package com.zenbefen.android.widget.swipe;

public interface SwipeSource {

    boolean isSwipeEnabled();

    void onSwiped(int position);

}
