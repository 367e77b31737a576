package com.zenbefen.android.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animators for view properties that have no setter of their own.
 */
public final class ViewAnimations {

    private ViewAnimations() {
    }

    /**
     * Animates the view's layout width from one pixel width to another.
     */
    public static ValueAnimator createWidthAnimator(final View view, int fromWidth, int toWidth) {
        ValueAnimator animator = ValueAnimator.ofInt(fromWidth, toWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.width = (int) animation.getAnimatedValue();
                    view.requestLayout();
                }
            }
        });
        return animator;
    }
}
