/*
 * A one-shot task that widens a child's touch area by giving the host a TouchDelegate for a
 * rectangle three times the child's width and height.
 */
package com.zenbefen.android.widget.block;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

final class TouchAreaExpander implements Runnable {

    private View target;
    private View host;

    TouchAreaExpander(View target, View host) {
        this.target = target;
        this.host = host;
    }

    @Override
    public void run() {
        Rect bounds = new Rect();
        target.getHitRect(bounds);

        // Increase the hit rectangle by its own size on every side.
        int expansion = bounds.height();

        // For example, a 40x20 hit rect at left 100, top 10 becomes left 60, top -10, right 180,
        // bottom 50.
        bounds.top -= expansion;
        bounds.bottom += expansion;

        int expansionHor = bounds.width();
        bounds.left -= expansionHor;
        bounds.right += expansionHor;

        TouchDelegate touchDelegate = new TouchDelegate(bounds, target);
        host.setTouchDelegate(touchDelegate);

        this.target = null;
        this.host = null;
    }
}
