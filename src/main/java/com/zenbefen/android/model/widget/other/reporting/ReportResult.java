package com.zenbefen.android.model.widget.other.reporting;

/**
 * Outcome of the last run of a report, as the server reports it.
 */
public enum ReportResult {

    OK("OK"),
    NO_DATA("No data"),
    ERROR("Error"),
    EXPIRED("Expired");

    private final String label;

    ReportResult(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
