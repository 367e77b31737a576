/*
 * Draws bar data sets one at a time by index, turning each set's bars into pixel rectangles and
 * painting them with a flat color or, for gradient sets, a gradient shader. drawDataAt is the
 * entry point for callers that choose which set to draw. drawDataSet feeds the set's bar buffer,
 * maps it to pixels, moves gradient bars' bottoms to the set's minimum value, and draws only bars
 * inside the viewport. The render and border paints are shared between sets, so their shaders are
 * reset after each set.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.LinearGradient;

import com.zenbefen.charting.animation.ChartAnimator;
import com.zenbefen.charting.buffer.BarBuffer;
import com.zenbefen.charting.interfaces.dataprovider.BarDataProvider;
import com.zenbefen.charting.interfaces.datasets.IBarDataSet;
import com.zenbefen.charting.renderer.BarChartRenderer;
import com.zenbefen.charting.renderer.IndexedDataRenderer;
import com.zenbefen.charting.utils.Utils;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.ViewPortHandler;

class GradientBarRenderer extends BarChartRenderer implements IndexedDataRenderer {

  GradientBarRenderer(BarDataProvider chart, ChartAnimator animator,
                      ViewPortHandler viewPortHandler) {
    super(chart, animator, viewPortHandler);
  }

  @Override
  public void drawDataAt(Canvas canvas, int index) {
    IBarDataSet set = chart.getBarData().getDataSetByIndex(index);
    if (set != null && set.isVisible()) {
      drawDataSet(canvas, set, index);
    }
  }

  @Override
  protected void drawDataSet(Canvas canvas, IBarDataSet dataSet, int index) {

    Transformer trans = chart.getTransformer(dataSet.getAxisAlignment());

    float borderWidth = Utils.convertDpToPixel(dataSet.getBarBorderWidth());
    barBorderPaint.setColor(dataSet.getBarBorderColor());
    barBorderPaint.setStrokeWidth(borderWidth);

    final boolean drawBorder = dataSet.getBarBorderWidth() > 0f;

    final float phaseX = animator.getPhaseX();
    final float phaseY = animator.getPhaseY();

    // Each data set has its own buffer at the same index. It holds four floats per bar, read below
    // as left, top, right and bottom.
    BarBuffer buffer = barBuffers[index];
    buffer.setPhases(phaseX, phaseY);
    buffer.setDataSet(index);
    buffer.setInverted(chart.isInverted(dataSet.getAxisAlignment()));
    buffer.setBarWidth(chart.getBarData().getBarWidth());
    buffer.feed(dataSet);

    // create mapping
    trans.pointValuesToPixel(buffer.buffer);

    boolean isGradient = dataSet instanceof GradientBarDataSet;

    if (isGradient) {
      // bars of a gradient data set start at the set's minimum value
      float bottom = (float) trans.getPixelForValues(0, ((GradientBarDataSet)dataSet).getMinValue()).y;
      // Every bar's bottom (slot 3) is replaced with the pixel line of the set's minimum value, so
      // all bars rise from that value.
      for (int i = 0; i < buffer.size(); i += 4) {
        buffer.buffer[i + 3] = bottom;
      }
    }

    renderPaint.setColor(dataSet.getColor());
    if (isGradient) {
      GradientBarDataSet gradientDataSet = (GradientBarDataSet)dataSet;
      LinearGradient shader = gradientDataSet.createGradient(chart.getTransformer(gradientDataSet.getAxisAlignment()));
      renderPaint.setShader(shader);
      if (drawBorder) {
        barBorderPaint.setShader(shader);
      } else {
        barBorderPaint.setShader(null);
      }
    } else {
      renderPaint.setShader(null);
    }

    // Bars whose right edge is left of the viewport are skipped. The loop stops at the first bar
    // whose left edge is past the right edge, which relies on bars being in ascending x order.
    for (int j = 0; j < buffer.size(); j += 4) {
      if (!viewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
        continue;
      }

      if (!viewPortHandler.isInBoundsRight(buffer.buffer[j])) {
        break;
      }

      canvas.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
              buffer.buffer[j + 3], renderPaint);

      if (drawBorder) {
        canvas.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                buffer.buffer[j + 3], barBorderPaint);
      }
    }

    // Clearing both shaders keeps the gradient from carrying over into later draws that use these
    // shared paints.
    renderPaint.setShader(null);
    barBorderPaint.setShader(null);
  }

}
