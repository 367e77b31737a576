/*
 * Holds one report's settings and its server-side run status, replaced in place by refresh, equal
 * to another by id alone, and parcelled as Gson JSON followed by the local generating flag.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;

import java.util.ArrayList;

/**
 * A report of the reports widget: which data (sources), when (type), in which time format and
 * zone, to whom, and what the server says about its runs. Parcelled as its JSON.
 */
public class Report implements Parcelable {

    private int id;
    private String name;
    private ArrayList<ReportSource> reportSources = new ArrayList<>();
    /**
     * A new report runs once on request until another type is set, and its timestamps use
     * ISO_SIMPLE.
     */
    private ReportType reportType = new OneTimeReportType();
    private String recipients;
    private Format tsFormat = Format.ISO_SIMPLE;
    private String tzName;
    private boolean isActive;

    /**
     * The next run time, the last run time and the last outcome come from the server; the app only
     * reads them and takes them over in refresh.
     */
    private long nextReportAt;
    private long lastReportAt;
    private ReportResult lastRunResult;

    /**
     * Transient, so the JSON that Gson writes leaves it out; writeToParcel carries it as a
     * separate byte instead.
     */
    private transient boolean isGenerating;

    public Report() {
    }

    /**
     * Takes over what the server sent back for this report; the local generating flag stays.
     */
    public void refresh(Report update) {
        // Every field except id and isGenerating is replaced; the sources list and the type object
        // are taken from update itself, so later changes to them show in both reports.
        this.name = update.name;
        this.reportSources = update.reportSources;
        this.reportType = update.reportType;
        this.recipients = update.recipients;
        this.tsFormat = update.tsFormat;
        this.tzName = update.tzName;
        this.isActive = update.isActive;
        this.nextReportAt = update.nextReportAt;
        this.lastReportAt = update.lastReportAt;
        this.lastRunResult = update.lastRunResult;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ReportSource> getReportSources() {
        return reportSources;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public String getTzName() {
        return tzName;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public long getNextReportAt() {
        return nextReportAt;
    }

    public long getLastReportAt() {
        return lastReportAt;
    }

    public ReportResult getLastRunResult() {
        return lastRunResult;
    }

    public boolean isGenerating() {
        return isGenerating;
    }

    public void setGenerating(boolean generating) {
        isGenerating = generating;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only the id counts, so two reports with different names but the same id are equal;
        // hashCode returns the id to match.
        return id == ((Report) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    //////////////// PARCELABLE ////////////////////////////////////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON comes first and the flag byte second; createFromParcel reads them in this same
        // order, and swapping either side would misread the parcel.
        dest.writeString(GsonFactory.getGson().toJson(this));
        dest.writeByte((byte) (isGenerating ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            Report report = GsonFactory.getGson().fromJson(in.readString(), Report.class);
            // Gson leaves the transient flag false, so it is restored from the byte that follows
            // the JSON; any nonzero byte means true.
            report.isGenerating = in.readByte() != 0;
            return report;
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
