/*
 * Map widget on one pin that keeps a runtime list of points fed by hardware messages. A "clr"
 * value empties the list, while a four-field message of id, lat, lon and label adds a point or
 * replaces the equal one. copy carries over the display settings and coordinates but not the
 * points.
 */
package com.zenbefen.android.model.widget.interfaces.map;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;

public class Map extends OnePinWidget {

    public boolean isMyLocationSupported;
    public boolean isPinToLatestPoint;

    public float lat;
    public float lon;

    /**
     * Transient, so points are never serialized and must be rebuilt from incoming values.
     */
    public final transient ArrayList<Point> points = new ArrayList<>();

    public Map() {
        super(WidgetType.MAP);

        setWidth(8);
        setHeight(5);

        this.isMyLocationSupported = true;
        this.isPinToLatestPoint = false;
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        // super.copy has already run, so base fields are copied even when src is not a Map.
        if (!(src instanceof Map)) {
            return;
        }

        Map srcMap = (Map) src;
        this.isPinToLatestPoint = srcMap.isPinToLatestPoint;
        this.isMyLocationSupported = srcMap.isMyLocationSupported;
        this.lat = srcMap.lat;
        this.lon = srcMap.lon;
    }

    @Override
    public void setValue(int pin, PinType type, int eventor, String value, boolean isCache) {
        // Clearing also sets the stored value to null.
        if ("clr".equals(value)) {
            points.clear();
            setValue(null);
        } else {
            //id, lat, lon, label
            String[] params = HardwareMessage.split(value);
            // Messages with any other field count are dropped without effect.
            if (params.length == 4) {
                // An unparsable id becomes -1 and the message is dropped, as is any negative id.
                int id = NumberParser.parseInt(params[0], -1);
                if (id > -1) {
                    Point newPoint = new Point(id);
                    newPoint.lat = NumberParser.parseFloat(params[1]);
                    newPoint.lon = NumberParser.parseFloat(params[2]);
                    newPoint.label = params[3];

                    // Removing first keeps a single entry for any point equal to newPoint and
                    // moves it to the end of the list.
                    points.remove(newPoint);
                    points.add(newPoint);

                    // The stored value is the last raw point message accepted.
                    setValue(value);
                }
            }
        }
    }

}
