// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;

/** Linear value-to-pixel mapping over the content rect, with the view port's x zoom and pan. */
public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private final Matrix valueToPixel = new Matrix();
    private final Matrix pixelToValue = new Matrix();
    private final float[] point = new float[2];

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Maps x from xChartMin over deltaX and y from yChartMin over deltaY onto the content rect. */
    public void prepareMatrix(float xChartMin, float deltaX, float yChartMin, float deltaY) {
        ViewPortHandler h = viewPortHandler;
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

    public MPPointD getPixelForValues(float x, float y) {
        point[0] = x;
        point[1] = y;
        pointValuesToPixel(point);
        return new MPPointD(point[0], point[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        point[0] = x;
        point[1] = y;
        pixelsToValue(point);
        return new MPPointD(point[0], point[1]);
    }
}
