/*
 * Keeps the project's reports list and the button's look; copy carries over only the look, and the
 * widget counts as changed once it holds any report.
 */
package com.zenbefen.android.model.widget.other.reporting;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.StyledButton;

import java.util.ArrayList;

/**
 * The reports widget: a button opening the project's reports, which the server generates and
 * mails.
 */
public class ReportingWidget extends ColorNoPinWidget {

    private ArrayList<Report> reports = new ArrayList<>();

    private FontSize fontSize = FontSize.MEDIUM;
    private StyledButton.Edge edge = StyledButton.Edge.ROUNDED;
    private StyledButton.ButtonStyle buttonStyle = StyledButton.ButtonStyle.SOLID;
    /**
     * Defaults to opaque white ARGB from android.graphics.Color.
     */
    private int textColor = android.graphics.Color.WHITE;

    public ReportingWidget() {
        super(WidgetType.REPORT);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        // Fields are taken only from another ReportingWidget; the reports list of this widget is
        // left as it is.
        if (src instanceof ReportingWidget) {
            ReportingWidget srcWidget = (ReportingWidget) src;
            this.fontSize = srcWidget.fontSize;
            this.edge = srcWidget.edge;
            this.buttonStyle = srcWidget.buttonStyle;
            this.textColor = srcWidget.textColor;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Any report at all marks the widget changed, without asking the base class.
        if (!reports.isEmpty()) {
            return true;
        }
        return super.isChanged(project);
    }

    /**
     * The report with this id, or null.
     */
    public Report getReport(int reportId) {
        // Linear search by id; the first match wins, and an id that no report has, such as 0 on an
        // empty list, gives null.
        for (Report report : reports) {
            if (report.getId() == reportId) {
                return report;
            }
        }
        return null;
    }

    public ArrayList<Report> getReports() {
        return reports;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public StyledButton.Edge getEdge() {
        return edge;
    }

    public StyledButton.ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public int getTextColor() {
        return textColor;
    }
}
