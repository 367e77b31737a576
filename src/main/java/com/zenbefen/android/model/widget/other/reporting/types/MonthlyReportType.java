/*
 * Monthly schedule: the daily fields plus which end of the month, parcelled as an int after the
 * daily longs.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Runs every month, on the first or the last day (dayOfTheMonth), at atTime.
 */
public class MonthlyReportType extends DailyReportType {

    public enum DayOfMonth {
        FIRST,
        LAST
    }

    public DayOfMonth dayOfTheMonth = DayOfMonth.FIRST;

    public MonthlyReportType() {
        super(Type.MONTHLY);
    }

    private MonthlyReportType(Parcel in) {
        super(in);
        int index = in.readInt();
        // -1 restores null; otherwise the ordinal picks the constant, so 1 gives LAST and 0 gives
        // FIRST.
        dayOfTheMonth = index < 0 ? null : DayOfMonth.values()[index];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after super so the order matches the Parcel constructor, which reads this int
        // last.
        dest.writeInt(dayOfTheMonth == null ? -1 : dayOfTheMonth.ordinal());
    }

    public static final Parcelable.Creator<MonthlyReportType> CREATOR = new Parcelable.Creator<MonthlyReportType>() {
        @Override
        public MonthlyReportType createFromParcel(Parcel in) {
            return new MonthlyReportType(in);
        }

        @Override
        public MonthlyReportType[] newArray(int size) {
            return new MonthlyReportType[size];
        }
    };
}
