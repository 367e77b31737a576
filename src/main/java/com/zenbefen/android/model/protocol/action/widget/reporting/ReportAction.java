/*
 * Shared base for the report requests: it holds the target report id and adds it to the parcel
 * after the parent's fields. Subclasses pass a type code and build their own body.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public abstract class ReportAction extends ProjectServerAction {

    private final int reportId;

    /**
     * Package-private, so only report actions in this package can choose a type code.
     */
    ReportAction(int messageId, byte type, int reportId) {
        super(messageId, type);
        this.reportId = reportId;
    }

    ReportAction(Parcel source) {
        super(source);
        // Must run after super(source), mirroring writeToParcel, which writes reportId last;
        // reading it in any other order would misalign the fields.
        reportId = source.readInt();
    }

    public int getReportId() {
        return reportId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.reportId);
    }

}
