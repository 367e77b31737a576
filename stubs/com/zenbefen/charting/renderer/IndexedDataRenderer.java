// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.renderer;

import android.graphics.Canvas;

/** A renderer that can draw one data set, picked by its index. */
public interface IndexedDataRenderer {

    void drawDataAt(Canvas canvas, int index);
}
