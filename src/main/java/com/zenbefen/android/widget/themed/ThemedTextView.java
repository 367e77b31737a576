/*
 * Subclass of the emoji-aware AppCompat text view that forwards its three constructors unchanged
 * and serves as a shared base for themed text views.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.util.AttributeSet;

public class ThemedTextView extends EmojiAppCompatTextView {

    public ThemedTextView(Context context) {
        super(context);
    }

    public ThemedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
