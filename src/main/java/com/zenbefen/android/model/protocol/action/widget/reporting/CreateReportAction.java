/*
 * Builds the request that asks the server to create a report, with the whole report sent as JSON
 * in the message body. The report id is also kept on the ReportAction base, so it survives
 * parceling through the Parcelable CREATOR below.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.util.GsonFactory;

public class CreateReportAction extends ReportAction {

    public CreateReportAction(int messageId, Report report) {
        // Type code 77 marks a create; the sibling actions use 78 for update, 79 for delete and 80
        // for export. The id is read from the report before the body is built, so a null report
        // fails at this point.
        super(messageId, (byte) 77, report.getId());

        // The body is the full report run through the shared Gson instance from GsonFactory, so
        // any field Gson serializes reaches the server.
        this.setBody(HardwareMessage.create(messageId, GsonFactory.getGson().toJson(report)));
    }

    private CreateReportAction(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only calls the base class, so the parcel holds exactly what ReportAction and its parents
        // write.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<CreateReportAction> CREATOR = new Parcelable.Creator<CreateReportAction>() {
        @Override
        public CreateReportAction createFromParcel(Parcel source) {
            return new CreateReportAction(source);
        }

        @Override
        public CreateReportAction[] newArray(int size) {
            return new CreateReportAction[size];
        }
    };

}
