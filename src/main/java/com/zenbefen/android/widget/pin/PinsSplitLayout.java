/*
 * Lays out pinsCount PinRequestButton children in a vertical column and recreates all of them
 * whenever the count is set. The listener is kept in a field, so both the buttons present now and
 * those created by a later rebuild receive it. Saving and restoring of children is taken over from
 * the framework: the dispatch overrides keep children out of the shared container, and their
 * states travel inside this layout's SavedState instead.
 */
package com.zenbefen.android.widget.pin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbefen.android.R;

import java.util.ArrayList;

/**
 * Displays a vertical list of pin request buttons
 */
public class PinsSplitLayout extends LinearLayout {

    private int pinsCount;
    private ArrayList<PinRequestButton> pinButtons = new ArrayList<>();
    /**
     * May be null; rebuildPins passes it to each new button as it is.
     */
    private OnPinRequestedListener pinRequestListener;

    public PinsSplitLayout(Context context) {
        this(context, null);
    }

    public PinsSplitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("SameParameterValue")
    public PinsSplitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("SameParameterValue")
    public PinsSplitLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void setPinsCount(int pinsCount) {
        this.pinsCount = pinsCount;
        // Every call throws away the previous buttons and their state, even when the count is
        // unchanged.
        rebuildPins();
    }

    public void setOnPinRequestedListener(OnPinRequestedListener pinRequestListener) {
        this.pinRequestListener = pinRequestListener;
        for (PinRequestButton pinRequestButton : pinButtons) {
            pinRequestButton.setOnPinRequestedListener(pinRequestListener);
        }
    }

    private void rebuildPins() {
        //rebuilding buttons
        removeAllViews();
        pinButtons.clear();

        int verticalMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        // Integer halving: a 16px margin gives 8px, and a 15px margin gives 7px.
        int splitVerticalMargin = verticalMargin / 2;

        //creating pin request buttons programmatically
        for (int i = 0; i < pinsCount; i++) {
            PinRequestButton pinRequestButton = new PinRequestButton(getContext());
            // Indexes run from 0 to pinsCount - 1.
            pinRequestButton.setIndex(i);
            pinRequestButton.setOnPinRequestedListener(pinRequestListener);
            LinearLayout.LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //outer buttons get the full margin, inner ones half of it
            params.topMargin = i == 0 ? verticalMargin : splitVerticalMargin;
            // For three buttons with a 16px margin, the top/bottom margins are 16/8, 8/8 and 8/16,
            // so each gap between buttons is 8 + 8 = 16. A single button gets 16 on both sides,
            // and a count of 0 or less adds nothing.
            params.bottomMargin = i == pinsCount - 1 ? verticalMargin : splitVerticalMargin;
            addView(pinRequestButton, params);
            pinButtons.add(pinRequestButton);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.pinsCount = pinsCount;

        // Child states go into this layout's own SparseArray, filled by each child's
        // saveHierarchyState.
        ss.childStates = new SparseArray();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).saveHierarchyState(ss.childStates);
        }

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // pinsCount is restored without calling rebuildPins, so no children are recreated here.
        // Child states reach only the buttons already in the layout, so those must be built first
        // for their states to come back.
        pinsCount = ss.pinsCount;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).restoreHierarchyState(ss.childStates);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state and leaves the children out of the container, so their
        // states are held only in SavedState.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Likewise restores only this view; the children are restored from SavedState in
        // onRestoreInstanceState.
        dispatchThawSelfOnly(container);
    }

    static class SavedState extends BaseSavedState {

        int pinsCount;
        SparseArray childStates;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in, ClassLoader loader) {
            super(in);

            pinsCount = in.readInt();

            // The child states are read with the supplied loader so their Parcelable classes can
            // be resolved, and the read order must match writeToParcel.
            childStates = in.readSparseArray(loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(pinsCount);
            out.writeSparseArray(childStates);
        }

        public static final ClassLoaderCreator<SavedState> CREATOR
                = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return createSavedState(in);
            }

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return createSavedState(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newSavedStateArray(size);
            }

            public SavedState createSavedState(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            public SavedState createSavedState(Parcel in) {
                // When no loader is given, this class's own loader is used.
                return createSavedState(in, PinsSplitLayout.class.getClassLoader());
            }

            public SavedState[] newSavedStateArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
