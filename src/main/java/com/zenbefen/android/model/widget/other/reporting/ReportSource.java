/*
 * Base of report data sources: the nested Type maps a JSON type name to the subclass to build, and
 * each subclass supplies its own device ids.
 */
package com.zenbefen.android.model.widget.other.reporting;

import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;

/**
 * Where a report takes its data from: some pins (data streams) of some devices. The "type" key
 * picks the subclass (GsonFactory).
 */
public abstract class ReportSource {

    public enum Type {

        DEVICE(DeviceReportSource.class),
        TILE_TEMPLATE(TileTemplateReportSource.class);

        private final Class<? extends ReportSource> reportSourceClass;

        Type(Class<? extends ReportSource> reportSourceClass) {
            this.reportSourceClass = reportSourceClass;
        }

        /**
         * Unknown or null names give DEVICE.
         */
        public static Type find(String type) {
            // Names compare case-sensitively with the constant names: "TILE_TEMPLATE" gives
            // TILE_TEMPLATE, while "tile_template" or null matches nothing and falls back.
            for (Type value : values()) {
                if (value.name().equals(type)) {
                    return value;
                }
            }
            return DEVICE;
        }

        public Class<? extends ReportSource> getReportSourceClass() {
            return reportSourceClass;
        }
    }

    private Type type;
    /**
     * Starts as an empty array, so a source built without streams reports none rather than null.
     */
    private ReportDataStream[] reportDataStreams = new ReportDataStream[0];

    protected ReportSource(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public ReportDataStream[] getDataStreams() {
        return reportDataStreams;
    }

    public abstract int[] getDeviceIds();
}
