package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * Streams the phone's position (lat, lon, altitude, speed) to a pin. accuracy indexes the
 * location priorities from finest (0) to coarsest; interval (ms) applies at accuracy 0.
 */
public class GPSStream extends ColorOnePinWidget {

    private int accuracy;
    private long interval;

    public GPSStream() {
        super(WidgetType.GPS_STREAMING);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof GPSStream) {
            GPSStream srcStream = (GPSStream) src;
            this.accuracy = srcStream.accuracy;
            this.interval = srcStream.interval;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (accuracy != 0 || interval != 0) {
            return true;
        }
        return super.isChanged(project);
    }

    public int getAccuracy() {
        return accuracy;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
