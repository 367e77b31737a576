// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.formatter;

import com.zenbefen.charting.interfaces.dataprovider.LineDataProvider;
import com.zenbefen.charting.interfaces.datasets.ILineDataSet;

/** Gives the y value a line's filled area goes down (or up) to. */
public interface IFillFormatter {

    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
