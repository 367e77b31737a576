/*
 * Holds the reply to a report action, with the caller supplying the action type and report id.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class ReportResponse extends ServerResponse {

    private final int reportId;

    public ReportResponse(int messageId, short status, byte partType, int reportId) {
        super(messageId, status, partType);
        this.reportId = reportId;
    }

    public ReportResponse(int messageId, short status) {
        // Uses the two-argument base constructor, with no action type, and sets reportId to -1 to
        // mean no report.
        super(messageId, status);
        reportId = -1;
    }

    public int getReportId() {
        return reportId;
    }
}
