/*
 * Wheel picker for the time range of a one-time report. Two parallel arrays map wheel rows to
 * range values and to their label resources. The chosen range is kept as a raw long, restored from
 * the saved state or the arguments, and reported on close to the activity and to the parent
 * fragment, whichever implement the listener.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.widget.wheel.ReportRangeAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Dialog to pick report range.
 *
 */
public final class ReportRangeDialog extends WheelBottomSheetFragment {

    /**
     * Holds the range value itself, not a wheel index; setupWheel and onChanged convert between
     * the two.
     */
    private long range = OneTimeReportType.RANGE_DAY;

    /**
     * The wheel row index indexes this array, so it must match rangeLabels entry for entry, in the
     * same order and with the same length.
     */
    private static final long[] rangeValues = new long[] {
            OneTimeReportType.RANGE_DAY,
            OneTimeReportType.RANGE_WEEK,
            OneTimeReportType.RANGE_MONTH,
            OneTimeReportType.RANGE_3MONTH,
            OneTimeReportType.RANGE_6MONTH,
    };

    private static final int[] rangeLabels = new int[] {
            AppResources.StringResources.day,
            AppResources.StringResources.week,
            AppResources.StringResources.month,
            AppResources.StringResources.three_month,
            AppResources.StringResources.six_month,
    };

    public static ReportRangeDialog newInstance(long range) {
        ReportRangeDialog rangeDialog = new ReportRangeDialog();
        Bundle bundle = new Bundle(1);
        bundle.putLong("range", range);
        rangeDialog.setArguments(bundle);
        return rangeDialog;
    }

    private ReportRangeAdapter rangeWheelAdapter;

    public ReportRangeDialog() {
    }

    @Override
    protected String getTitle() {
        return getString(AppResources.StringResources.title_report_range);
    }

    @Override
    protected AbstractWheelTextAdapter createWheelAdapter(Context context) {
        // The adapter is kept so onChanged can move its highlight without casting the inherited
        // field.
        rangeWheelAdapter = new ReportRangeAdapter(context, rangeLabels);
        return rangeWheelAdapter;
    }

    @Override
    protected void setupWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
        ReportRangeAdapter rangeAdapter = (ReportRangeAdapter) adapter;
        // A range not in rangeValues gives -1 and falls back to the first row, the day range. The
        // stored range itself is not changed until the wheel moves.
        int index = ArrayUtils.indexOf(rangeValues, range);
        if (index < 0) {
            index = 0;
        }

        rangeAdapter.setSelectedIndex(index);

        wheel.setCurrentItem(index);
    }

    @Override
    protected void onCloseClicked() {
        // The two checks are independent, so both the activity and the parent fragment can receive
        // the range.
        if (getActivity() instanceof OnReportRangeSelectedListener) {
            ((OnReportRangeSelectedListener) getActivity()).onRangeSelected(range);
        }
        if (getParentFragment() instanceof OnReportRangeSelectedListener) {
            ((OnReportRangeSelectedListener) getParentFragment()).onRangeSelected(range);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            // Reads 0 if the key is missing; a value not in rangeValues then shows the first row
            // on the wheel.
            range = savedInstanceState.getLong("range");
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("range", range);
    }

    @Override
    public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
        // Converts the wheel row back to its range value, e.g. row 2 gives RANGE_MONTH.
        range = rangeValues[newIndex];
        rangeWheelAdapter.setSelectedIndex(newIndex);
    }

    public interface OnReportRangeSelectedListener {

        void onRangeSelected(long range);
    }
}
