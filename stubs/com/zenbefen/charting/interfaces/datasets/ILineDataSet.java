// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.zenbefen.charting.data.Entry;
import com.zenbefen.charting.data.LineMode;
import com.zenbefen.charting.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {

    LineMode.Mode getMode();

    float getLineWidth();

    DashPathEffect getDashPathEffect();

    float getCircleRadius();

    boolean isDrawFilledEnabled();

    IFillFormatter getFillFormatter();

    int getFillColor();

    Drawable getFillDrawable();

    int getFillAlpha();
}
