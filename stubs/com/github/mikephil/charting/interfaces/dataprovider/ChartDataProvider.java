// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

/** What renderers read from a bar or line chart. */
public interface ChartDataProvider {

    Transformer getTransformer(YAxis.AxisDependency axis);

    float getXChartMax();
}
