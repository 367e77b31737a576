/*
 * Keeps report widgets in step with the report actions sent to the server. handleAction runs when
 * a ReportAction is sent and, for action id 80, marks the matching report as generating.
 * handleMessage then merges the report returned in the body and clears that flag, while
 * buildResponse clears it when only a bare response comes back. Reports are found through the
 * project id and report id carried by the action, and each step skips a missing project, reporting
 * widget or report without error.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.reporting.ReportAction;
import com.zenbefen.android.model.protocol.response.ReportResponse;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.util.GsonFactory;

class ReportHandler extends ResponseHandler {

    @Override
    public ServerResponse handleMessage(MessageBase msg, ServerAction action,
                                        CommunicationService cs) {
        if (action instanceof ReportAction) {
            final int reportId;

            final ReportAction reportAction = (ReportAction) action;
            reportId = reportAction.getReportId();
            int projectId = reportAction.getProjectId();

            String body = msg.getBody();
            // The response below is returned even when the body is empty or the project, widget or
            // report is missing. A ReportAction therefore always gets OK from this method.
            if (!TextUtils.isEmpty(body)) {
                Report newReport = GsonFactory.getGson().fromJson(body, Report.class);

                Project project = cs.application.getProject(projectId);
                if (project != null) {
                    ReportingWidget reportingWidget = (ReportingWidget) project
                            .getWidgetByType(WidgetType.REPORT);

                    if (reportingWidget != null) {
                        Report currentReport = reportingWidget.getReport(reportId);
                        // An unknown report id means the parsed report is appended as new, and its
                        // generating flag is not touched. A known id is updated in place through
                        // refresh, so objects holding that report see the change.
                        if (currentReport == null) {
                            reportingWidget.getReports().add(newReport);
                        } else {
                            currentReport.refresh(newReport);

                            // action 80 is the one that starts report generation
                            if (action.getActionId() == 80) {
                                currentReport.setGenerating(false);
                            }
                        }
                    }
                }
            }

            ReportResponse response = new ReportResponse(msg.getMessageId(),
                    ServerResponse.OK, reportAction.getActionId(), reportId);
            response.setProjectId(projectId);
            return response;
        }

        // Actions that are not a ReportAction get ILLEGAL_COMMAND, with no state change.
        return new ReportResponse(msg.getMessageId(),
                ServerResponse.ILLEGAL_COMMAND);
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction action,
                                        CommunicationService cs) {
        if (action instanceof ReportAction) {
            final int reportId;

            final ReportAction reportAction = (ReportAction) action;
            reportId = reportAction.getReportId();
            int projectId = reportAction.getProjectId();

            final ReportResponse reportResponse = new ReportResponse(
                    response.getMessageId(), response.getResponseCode(),
                    reportAction.getActionId(), reportId);
            reportResponse.setProjectId(projectId);

            // No report body is merged on this path, so the generating flag set in handleAction is
            // cleared directly, whatever the response code is. Otherwise the report would stay
            // marked as generating.
            if (action.getActionId() == 80) {
                Project project = cs.application.getProject(projectId);
                if (project != null) {
                    ReportingWidget reportingWidget = (ReportingWidget) project
                            .getWidgetByType(WidgetType.REPORT);

                    if (reportingWidget != null) {
                        Report report = reportingWidget.getReport(reportId);
                        if (report != null) {
                            report.setGenerating(false);
                        }
                    }
                }
            }

            return reportResponse;
        }

        // Other actions fall back to the handling inherited from ResponseHandler.
        return super.buildResponse(response, action, cs);
    }

    @Override
    public boolean handleAction(ServerAction action, CommunicationService cs) {
        if (action instanceof ReportAction && action.getActionId() == 80) {
            final ReportAction reportAction = (ReportAction) action;

            int reportId = reportAction.getReportId();
            int projectId = reportAction.getProjectId();

            Project project = cs.application.getProject(projectId);
            if (project != null) {
                ReportingWidget reportingWidget = (ReportingWidget) project
                        .getWidgetByType(WidgetType.REPORT);

                if (reportingWidget != null) {
                    Report report = reportingWidget.getReport(reportId);
                    if (report != null) {
                        report.setGenerating(true);
                    }
                }
            }
        }
        // Returns true for every action. Actions that are not a ReportAction, or that do not have
        // id 80, pass through with no state change.
        return true;
    }
}
