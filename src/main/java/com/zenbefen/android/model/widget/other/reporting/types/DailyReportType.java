/*
 * Daily schedule that the weekly and monthly types extend; its parcel layout is the type int, then
 * atTime, startTs and endTs as longs.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportType;

/**
 * Runs every day at atTime (a UTC instant whose time of day counts), between startTs and endTs
 * (0 = no bound).
 */
public class DailyReportType extends ReportType {

    public long atTime;
    public long startTs;
    public long endTs;

    public DailyReportType() {
        this(Type.DAILY);
    }

    protected DailyReportType(Type type) {
        super(type);
        // The time of day defaults to the moment of creation; startTs and endTs stay 0.
        atTime = System.currentTimeMillis();
    }

    protected DailyReportType(Parcel in) {
        super(in);
        atTime = in.readLong();
        startTs = in.readLong();
        endTs = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass goes first so the type int precedes the three longs, matching the read
        // order in the Parcel constructor; subclasses append after them.
        super.writeToParcel(dest, flags);
        dest.writeLong(atTime);
        dest.writeLong(startTs);
        dest.writeLong(endTs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DailyReportType> CREATOR = new Parcelable.Creator<DailyReportType>() {
        @Override
        public DailyReportType createFromParcel(Parcel in) {
            return new DailyReportType(in);
        }

        @Override
        public DailyReportType[] newArray(int size) {
            return new DailyReportType[size];
        }
    };
}
