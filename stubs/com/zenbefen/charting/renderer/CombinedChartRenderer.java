// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.renderer;

import android.graphics.Canvas;

import com.zenbefen.charting.animation.ChartAnimator;
import com.zenbefen.charting.charts.ChartBase;
import com.zenbefen.charting.highlight.Highlight;
import com.zenbefen.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Draws the line data and the bar data of a chart through one sub-renderer each. */
public class CombinedChartRenderer extends DataRenderer {

    protected final ChartBase chart;
    protected List<DataRenderer> subRenderers = new ArrayList<>();

    public CombinedChartRenderer(ChartBase chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
        createRenderers();
    }

    public void createRenderers() {
        subRenderers = new ArrayList<>();
        // The stub always builds a bar renderer then a line renderer. The library follows the
        // chart's draw order and only adds renderers for data that is present.
        subRenderers.add(new BarChartRenderer(chart, animator, viewPortHandler));
        subRenderers.add(new LineChartRenderer(chart, animator, viewPortHandler));
    }

    public void setSubRenderers(List<DataRenderer> renderers) {
        subRenderers = renderers;
    }

    @Override
    public void initBuffers() {
        for (DataRenderer renderer : subRenderers) {
            renderer.initBuffers();
        }
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer renderer : subRenderers) {
            renderer.drawData(c);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (DataRenderer renderer : subRenderers) {
            renderer.drawHighlighted(c, indices);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer renderer : subRenderers) {
            renderer.drawValues(c);
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        for (DataRenderer renderer : subRenderers) {
            renderer.drawExtras(c);
        }
    }
}
