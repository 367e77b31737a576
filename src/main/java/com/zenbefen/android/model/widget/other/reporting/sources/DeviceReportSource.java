/*
 * Report source of type DEVICE whose device ids are stored in the source itself and returned as
 * they are.
 */
package com.zenbefen.android.model.widget.other.reporting.sources;

import com.zenbefen.android.model.widget.other.reporting.ReportSource;

/**
 * Report source that names its devices directly.
 */
public class DeviceReportSource extends ReportSource {

    private int[] deviceIds;

    public DeviceReportSource() {
        super(Type.DEVICE);
    }

    @Override
    public int[] getDeviceIds() {
        return deviceIds;
    }
}
