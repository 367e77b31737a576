/*
 * Report source of type TILE_TEMPLATE holding a template id plus the device ids, which
 * getDeviceIds returns as stored.
 */
package com.zenbefen.android.model.widget.other.reporting.sources;

import com.zenbefen.android.model.widget.other.reporting.ReportSource;

/**
 * Report source taking the devices of a device tiles template.
 */
public class TileTemplateReportSource extends ReportSource {

    private int templateId;
    private int[] deviceIds;

    public TileTemplateReportSource() {
        super(Type.TILE_TEMPLATE);
    }

    public int getTemplateId() {
        return templateId;
    }

    @Override
    public int[] getDeviceIds() {
        return deviceIds;
    }
}
