/*
 * Wheel picker for how a device-tiles widget sorts its tiles. SortTypeAdapter converts between
 * wheel rows and SortType values. The dialog keeps the widget id and the current SortType,
 * restored from the saved state or the arguments. On close it reports both to the host activity.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.widget.wheel.SortTypeAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Dialog to pick sort type.
 *
 */
public final class SortPickerDialog extends WheelBottomSheetFragment {

    private int widgetId;
    /**
     * May be null if neither bundle held a value; it is passed on to the adapter as is.
     */
    private SortType sortType;

    public SortPickerDialog() {
    }

    public static SortPickerDialog newInstance(DeviceTiles deviceTiles) {
        SortPickerDialog sortPickerDialog = new SortPickerDialog();
        Bundle bundle = new Bundle(2);
        bundle.putInt("widget_id", deviceTiles.getId());
        bundle.putSerializable("sortType", deviceTiles.getSortType());
        sortPickerDialog.setArguments(bundle);
        return sortPickerDialog;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt("widget_id");
            sortType = (SortType) savedInstanceState.getSerializable("sortType");
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override protected String getTitle() {
        return getString(AppResources.StringResources.action_sort);
    }

    @Override protected AbstractWheelTextAdapter createWheelAdapter(Context context) {
        return new SortTypeAdapter(context);
    }

    @Override protected void setupWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
        SortTypeAdapter sortTypeAdapter = (SortTypeAdapter) adapter;
        sortTypeAdapter.setSortType(sortType);
        // The adapter works out the row for the sort type, and the wheel is placed there so the
        // two agree when the sheet opens.
        wheel.setCurrentItem(sortTypeAdapter.getSelectedIndex());
    }

    @Override protected void onCloseClicked() {
        // Only the activity is notified. Nothing happens if it does not implement the listener.
        if (getActivity() instanceof OnSortTypeSelectedListener) {
            ((OnSortTypeSelectedListener) getActivity()).onSortTypeSelected(widgetId, sortType);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("widget_id", widgetId);
        outState.putSerializable("sortType", sortType);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The PickerDialogs helper is told each time this dialog's view is destroyed.
        PickerDialogs.onViewDestroyed(this);
    }

    @Override public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
        SortTypeAdapter sortTypeAdapter = (SortTypeAdapter) wheelAdapter;
        // The adapter's index is updated first, so getSortType on the next line returns the type
        // for the new row.
        sortTypeAdapter.setSelectedIndex(newIndex);
        sortType = sortTypeAdapter.getSortType();
    }

    public interface OnSortTypeSelectedListener {

        void onSortTypeSelected(int widgetId, SortType sortType);

    }

}
