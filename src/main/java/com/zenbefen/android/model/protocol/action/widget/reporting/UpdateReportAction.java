/*
 * Builds the request that replaces a stored report with a new version. Like the create action, it
 * sends the full report as JSON, and it differs only in type code 78.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.util.GsonFactory;

public class UpdateReportAction extends ReportAction {

    public UpdateReportAction(int messageId, Report report) {
        // The id comes from the report itself rather than a separate argument, so the base id and
        // the JSON body always agree.
        super(messageId, (byte) 78, report.getId());

        // Serialized through the same Gson setup as create, so both payloads have the same JSON
        // shape.
        this.setBody(HardwareMessage.create(messageId, GsonFactory.getGson().toJson(report)));
    }

    /**
     * Adds no fields of its own; the whole state is restored by ReportAction and its parents.
     */
    private UpdateReportAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<UpdateReportAction> CREATOR = new Parcelable.Creator<UpdateReportAction>() {
        @Override
        public UpdateReportAction createFromParcel(Parcel source) {
            return new UpdateReportAction(source);
        }

        @Override
        public UpdateReportAction[] newArray(int size) {
            return new UpdateReportAction[size];
        }
    };

}
