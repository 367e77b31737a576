/*
 * Weekly schedule: the daily fields plus a day number, which defaults to 1 and is parcelled as an
 * int after the daily longs.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Runs every week on dayOfTheWeek (1 = Monday .. 7 = Sunday) at atTime.
 */
public class WeeklyReportType extends DailyReportType {

    public int dayOfTheWeek = 1;

    public WeeklyReportType() {
        super(Type.WEEKLY);
    }

    private WeeklyReportType(Parcel in) {
        super(in);
        // Read last because writeToParcel writes it after the type int and the three daily longs.
        dayOfTheWeek = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(dayOfTheWeek);
    }

    public static final Parcelable.Creator<WeeklyReportType> CREATOR = new Parcelable.Creator<WeeklyReportType>() {
        @Override
        public WeeklyReportType createFromParcel(Parcel in) {
            return new WeeklyReportType(in);
        }

        @Override
        public WeeklyReportType[] newArray(int size) {
            return new WeeklyReportType[size];
        }
    };
}
