/*
 * Frame layout that keeps its children's view states inside its own saved state instead of in the
 * window-wide container. onSaveInstanceState collects each child's hierarchy into a private
 * SparseArray keyed by child view id, and wraps it with the parent state in FrameSavedState.
 * onRestoreInstanceState hands that array back to each child. The two dispatch overrides keep
 * children out of the shared container, so child ids only need to be unique within this layout.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class WidgetFrameLayout extends FrameLayout {

    public WidgetFrameLayout(Context context) {
        super(context);
    }

    public WidgetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public WidgetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        FrameSavedState ss = new FrameSavedState(superState);
        ss.hierarchyStates = new SparseArray<>();
        // Each child writes under its own id, so two children sharing an id overwrite each other's
        // entry in this array.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(ss.hierarchyStates);
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built by onSaveInstanceState above; any other Parcelable
        // throws ClassCastException.
        FrameSavedState ss = (FrameSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(ss.hierarchyStates);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view; the children are reached through onSaveInstanceState instead,
        // which keeps their entries out of the container.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Mirrors the save side: only this view thaws from the container, and the children restore
        // from the nested array.
        dispatchThawSelfOnly(container);
    }

    static class FrameSavedState extends BaseSavedState {

        public static final Parcelable.ClassLoaderCreator<FrameSavedState> CREATOR = new Parcelable.ClassLoaderCreator<FrameSavedState>() {
            @Override
            public FrameSavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new FrameSavedState(in, loader);
            }

            @Override
            public FrameSavedState createFromParcel(Parcel source) {
                // The plain overload falls back to this class's loader so the nested child states
                // can be unparceled.
                return createFromParcel(source, WidgetFrameLayout.class.getClassLoader());
            }

            @Override
            public FrameSavedState[] newArray(int size) {
                return new FrameSavedState[size];
            }
        };

        SparseArray hierarchyStates;

        FrameSavedState(Parcelable superState) {
            super(superState);
        }

        private FrameSavedState(Parcel in, ClassLoader loader) {
            super(in);
            // Reads in the order writeToParcel writes: the parent state first, then the child
            // array.
            hierarchyStates = in.readSparseArray(loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSparseArray(hierarchyStates);
        }
    }
}
