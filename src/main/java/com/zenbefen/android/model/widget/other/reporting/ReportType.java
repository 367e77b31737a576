/*
 * Base of report schedules: Type ties each schedule name to its subclass, and parcelling writes
 * the type ordinal first, after which each subclass appends its own fields.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.types.DailyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.MonthlyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.model.widget.other.reporting.types.WeeklyReportType;

/**
 * When a report runs: once on request, or daily, weekly or monthly. The "type" key picks the
 * subclass (GsonFactory). Subclasses parcel their own fields after the type.
 */
public abstract class ReportType implements Parcelable {

    public enum Type {

        ONE_TIME(OneTimeReportType.class),
        DAILY(DailyReportType.class),
        WEEKLY(WeeklyReportType.class),
        MONTHLY(MonthlyReportType.class);

        private final Class<? extends ReportType> reportClass;

        Type(Class<? extends ReportType> reportClass) {
            this.reportClass = reportClass;
        }

        /**
         * Unknown or null names give ONE_TIME.
         */
        public static Type find(String type) {
            // Matching is by exact constant name; null or an unknown name such as "HOURLY" yields
            // ONE_TIME.
            for (Type value : values()) {
                if (value.name().equals(type)) {
                    return value;
                }
            }
            return ONE_TIME;
        }

        public Class<? extends ReportType> getReportClass() {
            return reportClass;
        }
    }

    private Type type;

    protected ReportType(Type type) {
        this.type = type;
    }

    protected ReportType(Parcel in) {
        int index = in.readInt();
        // -1 stands for a null type; any other value is an ordinal of Type, so writer and reader
        // must share the same constant order.
        type = index < 0 ? null : Type.values()[index];
    }

    public Type getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first, so the type int always leads the parcel and is read here
        // before any subclass field.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }
}
