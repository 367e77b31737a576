// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.interfaces.dataprovider;

import com.zenbefen.charting.components.YAxis;
import com.zenbefen.charting.data.BarData;
import com.zenbefen.charting.utils.Transformer;

public interface BarDataProvider {

    BarData getBarData();

    Transformer getTransformer(YAxis.AxisAlignment axis);

    boolean isInverted(YAxis.AxisAlignment axis);
}
