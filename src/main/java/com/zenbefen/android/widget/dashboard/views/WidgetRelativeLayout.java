/*
 * Relative layout that stores its children's view states within its own saved state instead of the
 * window-wide container. onSaveInstanceState collects each child's hierarchy into a private
 * SparseArray keyed by child id and bundles it with the parent state in RelativeSavedState.
 * onRestoreInstanceState gives that array back to every child. The two dispatch overrides keep
 * children out of the shared container, so child ids need only be unique within this layout.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.RelativeLayout;

public class WidgetRelativeLayout extends RelativeLayout {

    public WidgetRelativeLayout(Context context) {
        super(context);
    }

    public WidgetRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public WidgetRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        RelativeSavedState ss = new RelativeSavedState(superState);
        ss.hierarchyStates = new SparseArray<>();
        // Each child saves under its own id, so children sharing an id overwrite each other's
        // entry in this array.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(ss.hierarchyStates);
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above; a different Parcelable
        // throws ClassCastException.
        RelativeSavedState ss = (RelativeSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(ss.hierarchyStates);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view; child states reach the parcel through onSaveInstanceState
        // instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Counterpart of the save override: only this view thaws from the container, and the
        // children restore from the nested array.
        dispatchThawSelfOnly(container);
    }

    static class RelativeSavedState extends BaseSavedState {

        public static final Parcelable.ClassLoaderCreator<RelativeSavedState> CREATOR = new Parcelable.ClassLoaderCreator<RelativeSavedState>() {
            @Override
            public RelativeSavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new RelativeSavedState(in, loader);
            }

            @Override
            public RelativeSavedState createFromParcel(Parcel source) {
                // The loader-less overload uses this class's loader so the nested child states can
                // be unparceled.
                return createFromParcel(source, WidgetRelativeLayout.class.getClassLoader());
            }

            @Override
            public RelativeSavedState[] newArray(int size) {
                return new RelativeSavedState[size];
            }
        };

        SparseArray hierarchyStates;

        RelativeSavedState(Parcelable superState) {
            super(superState);
        }

        private RelativeSavedState(Parcel in, ClassLoader loader) {
            super(in);
            // Reads in the same order writeToParcel writes: parent state first, then the child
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
