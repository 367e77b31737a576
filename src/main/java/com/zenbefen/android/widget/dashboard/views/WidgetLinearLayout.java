/*
 * Linear layout that keeps its children's view states inside its own saved state rather than in
 * the window-wide container. onSaveInstanceState gathers every child's hierarchy into a private
 * SparseArray keyed by child id and parcels it with the parent state in LinearSavedState.
 * onRestoreInstanceState passes that same array back to each child. The dispatch overrides stop
 * children from saving into the shared container, so a child id only has to be unique inside this
 * layout.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

public class WidgetLinearLayout extends LinearLayout {

    public WidgetLinearLayout(Context context) {
        super(context);
    }

    public WidgetLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public WidgetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        LinearSavedState ss = new LinearSavedState(superState);
        ss.hierarchyStates = new SparseArray<>();
        // Children write under their own ids, so two children with the same id replace each
        // other's entry here.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(ss.hierarchyStates);
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the object returned by onSaveInstanceState above; any other Parcelable type
        // throws ClassCastException.
        LinearSavedState ss = (LinearSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(ss.hierarchyStates);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view freezes into the container; the children travel inside
        // onSaveInstanceState instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Matches the save side: this view thaws alone, and the children restore from the nested
        // array.
        dispatchThawSelfOnly(container);
    }

    static class LinearSavedState extends BaseSavedState {

        public static final Parcelable.ClassLoaderCreator<LinearSavedState> CREATOR = new Parcelable.ClassLoaderCreator<LinearSavedState>() {
            @Override
            public LinearSavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new LinearSavedState(in, loader);
            }

            @Override
            public LinearSavedState createFromParcel(Parcel source) {
                // Without an explicit loader, this class's loader is used so the nested child
                // states can be read back.
                return createFromParcel(source, WidgetLinearLayout.class.getClassLoader());
            }

            @Override
            public LinearSavedState[] newArray(int size) {
                return new LinearSavedState[size];
            }
        };

        SparseArray hierarchyStates;

        LinearSavedState(Parcelable superState) {
            super(superState);
        }

        private LinearSavedState(Parcel in, ClassLoader loader) {
            super(in);
            // Reads in the order writeToParcel writes them: the parent state, then the child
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
