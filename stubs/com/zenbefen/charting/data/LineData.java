// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.data;

import com.zenbefen.charting.interfaces.datasets.ILineDataSet;

public class LineData extends DataSetGroup<ILineDataSet> {
}
