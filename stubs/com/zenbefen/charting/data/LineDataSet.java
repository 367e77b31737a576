// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.zenbefen.charting.formatter.IFillFormatter;
import com.zenbefen.charting.interfaces.dataprovider.LineDataProvider;
import com.zenbefen.charting.interfaces.datasets.ILineDataSet;
import com.zenbefen.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends ChartDataSet<Entry> implements ILineDataSet {

    private static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);

    private LineMode.Mode mode = LineMode.Mode.LINEAR;
    private float lineWidth = Utils.convertDpToPixel(1f);
    private float circleRadius = Utils.convertDpToPixel(4f);
    private boolean drawCircles = true;
    private boolean drawFilled = false;
    private int fillColor = DEFAULT_COLOR;
    private int fillAlpha = 85;
    private float highlightLineWidth = Utils.convertDpToPixel(0.5f);
    private IFillFormatter fillFormatter = new IFillFormatter() {
        @Override
        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
            // Fills always reach y = 0; the library's default formatter does so only when the set
            // spans zero, else uses a chart y bound.
            return 0f;
        }
    };

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(LineMode.Mode mode) {
        this.mode = mode;
    }

    @Override
    public LineMode.Mode getMode() {
        return mode;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    /** The width is given in dp. */
    public void setLineWidth(float width) {
        // No clamp here; the library limits the width to 0..10 dp before converting.
        lineWidth = Utils.convertDpToPixel(width);
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        // Always null here; the library returns the effect set by enableDashedLine.
        return null;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        fillFormatter = formatter;
    }

    @Override
    public IFillFormatter getFillFormatter() {
        return fillFormatter;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public Drawable getFillDrawable() {
        return null;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    /** The width is given in dp. */
    public void setHighlightLineWidth(float width) {
        highlightLineWidth = Utils.convertDpToPixel(width);
    }

    /** Not kept: the renderers draw a cubic line with straight segments. */
    public void setCubicIntensity(float intensity) {
    }

    /** Back to the default line colour. */
    public void resetColors() {
        setColor(DEFAULT_COLOR);
    }
}
