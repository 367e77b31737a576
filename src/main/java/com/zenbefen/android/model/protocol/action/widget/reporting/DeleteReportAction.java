/*
 * Builds the request that deletes a report identified only by its id. Unlike create and update, it
 * sends no serialized report, just the id paired with the message id.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;

public class DeleteReportAction extends ReportAction {

    public DeleteReportAction(int messageId, int reportId) {
        // Type code 79 marks a delete. The same reportId is stored on the base and also placed in
        // the body.
        super(messageId, (byte) 79, reportId);

        this.setBody(HardwareMessage.create(messageId, reportId));
    }

    /**
     * Rebuilt only through CREATOR, which reads fields in the order ReportAction.writeToParcel
     * wrote them.
     */
    private DeleteReportAction(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<DeleteReportAction> CREATOR = new Parcelable.Creator<DeleteReportAction>() {
        @Override
        public DeleteReportAction createFromParcel(Parcel source) {
            return new DeleteReportAction(source);
        }

        @Override
        public DeleteReportAction[] newArray(int size) {
            return new DeleteReportAction[size];
        }
    };
}
