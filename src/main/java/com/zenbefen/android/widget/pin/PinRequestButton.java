/*
 * Turns a click on an indexed pin button into a call to the listener set by
 * setOnPinRequestedListener, passing the index the button holds at that moment. Each constructor
 * runs init, so the click handler is installed whichever way the view is inflated.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pin button of a split widget: tapping it asks the listener for the pin of its index.
 */
public class PinRequestButton extends IndexedPinButton {

    /**
     * May be null; clicks are then ignored.
     */
    private OnPinRequestedListener onPinRequestedListener;

    public PinRequestButton(Context context) {
        super(context);
        init();
    }

    public PinRequestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinRequestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPinRequestedListener != null) {
                    // The index is read at click time, so a change to it after construction is
                    // what gets reported.
                    onPinRequestedListener.onPinRequested(getIndex());
                }
            }
        });
    }

    public void setOnPinRequestedListener(OnPinRequestedListener listener) {
        this.onPinRequestedListener = listener;
    }
}
