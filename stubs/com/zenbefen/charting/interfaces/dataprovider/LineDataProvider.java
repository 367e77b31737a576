// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.interfaces.dataprovider;

import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.data.LineData;
import com.zenbefen.charting.utils.Transformer;

public interface LineDataProvider {

    LineData getLineData();

    Transformer getTransformer(YAxis.AxisAlignment axis);

    /** The visible x range, for the renderers' XBounds. */
    float getLowestVisibleX();

    float getHighestVisibleX();
}
