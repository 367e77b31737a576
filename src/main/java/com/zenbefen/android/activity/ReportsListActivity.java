/*
 * Lists the REPORT widget of the project whose id arrives in the intent. The list is rebuilt from
 * the application's copy of the project on resume, on service bind and on each GetWidgetResponse.
 * Row callbacks from ReportsAdapter each send one server action. A delete also removes the report
 * from the project's widget first. A ReportResponse clears the generating flag of the report whose
 * id it carries and redraws that row.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.LayoutResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.reporting.DeleteReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.ExportReportAction;
import com.zenbefen.android.model.protocol.action.widget.reporting.UpdateReportAction;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.ReportResponse;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.widget.reports.ReportsAdapter;
import com.zenbefen.android.widget.swipe.SwipeDeleteCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The reports of a project's reports widget: switch recurring reports on and off, generate
 * one-time reports, delete a report by swiping it, and open the data erase screen. Reports are
 * not added here.
 */
public class ReportsListActivity extends BaseActivity implements ReportsAdapter.ActionListener {

    /**
     * onCreate reads the same "projectId" key and falls back to -1 when it is absent.
     */
    public static Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, ReportsListActivity.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    /**
     * Stays -1 until onCreate reads the intent, and every lookup and server action uses it.
     */
    private int projectId = -1;
    private ReportsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        projectId = getIntent().getIntExtra("projectId", -1);

        setContentView(LayoutResources.act_reports_list);
        initNavigation();
        setTitle(StringResources.title_reports);

        adapter = new ReportsAdapter(true, false, false, this); // no add row: the app has no report editor
        RecyclerView list = (RecyclerView) findViewById(IdResources.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The swipe-to-delete callback works on this adapter.
        new ItemTouchHelper(new SwipeDeleteCallback(adapter)).attachToRecyclerView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, so changes made elsewhere, such as by the erase
        // screen, are shown.
        showReports();
    }

    /**
     * The dashboard fetches the widget as the list opens, and its reply replaces the widget's
     * reports: they are shown again once the service is bound and at that reply, so the rows act
     * on the reports that later replies update.
     */
    @Override
    protected void onServiceBound(CommunicationService.LocalBinder serviceBinder) {
        showReports();
    }

    private void showReports() {
        ReportingWidget widget = getReportingWidget();
        // The adapter gets a new list, so removals from the widget's list do not change the
        // adapter's list. The Report objects themselves are shared, though, so setGenerating in
        // onServerResponse also changes the row's report.
        adapter.setReports(widget == null ? new ArrayList<Report>() : new ArrayList<>(widget.getReports()));
    }

    private ReportingWidget getReportingWidget() {
        Project project = getZenbefenApplication().getProject(projectId);
        // When no widget has the REPORT type, the cast yields null, and showReports then shows an
        // empty list.
        return project == null ? null : (ReportingWidget) project.getWidgetByType(WidgetType.REPORT);
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        if (response instanceof GetWidgetResponse) {
            showReports();
        } else if (response instanceof ReportResponse) {
            // An export finished (or failed): the report can be generated again.
            ReportingWidget widget = getReportingWidget();
            if (widget != null) {
                for (Report report : widget.getReports()) {
                    // Every report with a matching id is cleared, not only the first one.
                    if (report.getId() == ((ReportResponse) response).getReportId()) {
                        report.setGenerating(false);
                        adapter.updateReport(report);
                    }
                }
            }
        }
    }

    @Override
    public void onReportClick(Report report) {
    }

    @Override
    public void onDeleteReport(int id) {
        ReportingWidget widget = getReportingWidget();
        if (widget != null) {
            // An iterator is used so removal inside the loop does not throw
            // ConcurrentModificationException. Every report with this id is removed.
            Iterator<Report> iterator = widget.getReports().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == id) {
                    iterator.remove();
                }
            }
        }
        // Sent even when the project or widget is not found, so the server still gets the delete.
        sendServerAction(new DeleteReportAction(projectId, id));
    }

    @Override
    public void onReportActiveChanged(Report report, boolean active) {
        // The whole report object is sent, and no local state is changed here.
        sendServerAction(new UpdateReportAction(projectId, report));
    }

    @Override
    public void onGenerateReport(int id) {
        // When a ReportResponse with this id arrives, onServerResponse clears the report's
        // generating flag.
        sendServerAction(new ExportReportAction(projectId, id));
    }

    @Override
    public void onAddClick() {
    }

    @Override
    public void onEraseClick() {
        // Opens the erase screen for the same project id.
        startActivity(EraseDevicesActivity.createIntent(this, projectId));
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }
}
