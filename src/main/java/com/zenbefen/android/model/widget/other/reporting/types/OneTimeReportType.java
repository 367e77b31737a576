/*
 * Keeps the time window of a one-time report as a span in milliseconds. A new instance starts at
 * one day. The span is carried through an Android Parcel on top of the ReportType base state. The
 * Parcel constructor reads the base fields and then the long, in the same order that writeToParcel
 * writes them, so the two methods must change together or values will be read from the wrong
 * bytes.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportType;

import java.util.concurrent.TimeUnit;

public class OneTimeReportType extends ReportType {


    public static final long RANGE_DAY = TimeUnit.DAYS.toMillis(1);
    public static final long RANGE_WEEK = RANGE_DAY * 7;
    /**
     * A month is a fixed 30 days here, so RANGE_3MONTH is 90 days and RANGE_6MONTH is 180 days,
     * whatever the calendar says.
     */
    public static final long RANGE_MONTH = RANGE_DAY * 30;
    public static final long RANGE_3MONTH = RANGE_MONTH * 3;
    public static final long RANGE_6MONTH = RANGE_MONTH * 6;

    public long rangeMillis;

    public OneTimeReportType() {
        super(Type.ONE_TIME);
        rangeMillis = RANGE_DAY;
    }

    private OneTimeReportType(Parcel in) {
        super(in);
        rangeMillis = in.readLong();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(rangeMillis);
    }

    public static final Parcelable.Creator<OneTimeReportType> CREATOR = new Parcelable.Creator<OneTimeReportType>() {
        @Override
        public OneTimeReportType createFromParcel(Parcel in) {
            return new OneTimeReportType(in);
        }

        @Override
        public OneTimeReportType[] newArray(int size) {
            return new OneTimeReportType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
