/*
 * Builds the request that exports an existing report by id. It has the same shape as the delete
 * action and differs only in its type code.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;

public class ExportReportAction extends ReportAction {

    public ExportReportAction(int messageId, int reportId) {
        // Type code 80 marks an export. The id is stored on the base for getReportId and
        // parceling, and it is sent again in the body.
        super(messageId, (byte) 80, reportId);

        this.setBody(HardwareMessage.create(messageId, reportId));
    }

    /**
     * Private, so instances leave a parcel only through CREATOR.
     */
    private ExportReportAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<ExportReportAction> CREATOR = new Parcelable.Creator<ExportReportAction>() {
        @Override
        public ExportReportAction createFromParcel(Parcel source) {
            return new ExportReportAction(source);
        }

        @Override
        public ExportReportAction[] newArray(int size) {
            return new ExportReportAction[size];
        }
    };
}
