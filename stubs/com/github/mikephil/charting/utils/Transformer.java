// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/** Linear value-to-pixel mapping over the content rect, with the view port's x zoom and pan. */
public class Transformer {

    protected final ViewPortHandler mViewPortHandler;
    private final Matrix valueToPixel = new Matrix();
    private final Matrix pixelToValue = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    /** Maps x from xChartMin over deltaX and y from yChartMin over deltaY onto the content rect. */
    public void prepareMatrix(float xChartMin, float deltaX, float yChartMin, float deltaY) {
        ViewPortHandler h = mViewPortHandler;
        float scaleX = deltaX == 0f ? 1f : h.contentWidth() / deltaX;
        float scaleY = deltaY == 0f ? 1f : h.contentHeight() / deltaY;
        valueToPixel.reset();
        valueToPixel.postTranslate(-xChartMin, -yChartMin);
        valueToPixel.postScale(scaleX * h.getScaleX(), -scaleY);
        valueToPixel.postTranslate(h.contentLeft() + h.getTransX(), h.contentBottom());
        valueToPixel.invert(pixelToValue);
    }

    public void pointValuesToPixel(float[] pts) {
        valueToPixel.mapPoints(pts);
    }

    public void pixelsToValue(float[] pixels) {
        pixelToValue.mapPoints(pixels);
    }

    public void pathValueToPixel(Path path) {
        path.transform(valueToPixel);
    }

    public void rectValueToPixel(RectF rect) {
        valueToPixel.mapRect(rect);
    }

    public Matrix getPixelToValueMatrix() {
        return pixelToValue;
    }
}
