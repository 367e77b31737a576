/*
 * Bar data set that carries a value range (default 0 to 100) and a color list, from which it
 * builds the vertical gradient shader the bar renderer paints its bars with.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.LinearGradient;

import com.zenbefen.charting.data.BarDataSet;
import com.zenbefen.charting.data.BarEntry;
import com.zenbefen.charting.utils.Transformer;

import java.util.List;

class GradientBarDataSet extends BarDataSet {

  private float minValue = 0;
  private float maxValue = 100;

  private int[] colors;
  private SuperGraphUtils.GradientCache gradientFactory = new SuperGraphUtils.GradientCache(1);

  GradientBarDataSet(List<BarEntry> yVals, String label) {
    super(yVals, label);
  }

  float getMinValue() {
    return minValue;
  }

  void setMinValue(float minValue) {
    this.minValue = minValue;
  }

  void setMaxValue(float maxValue) {
    this.maxValue = maxValue;
  }

  public int[] getColors() {
    return colors;
  }

  void setColors(int[] colors) {
    this.colors = colors;
  }

  /**
   * Returns null when no colors are set; otherwise the gradient runs from the pixel y of maxValue
   * + 1 to that of minValue - 1, so with the defaults it spans values 101 down to -1.
   */
  LinearGradient createGradient(Transformer transformer) {
    if (colors == null) {
      return null;
    }
    float start = (float) transformer.getPixelForValues(0, maxValue + 1).y;
    float end = (float) transformer.getPixelForValues(0, minValue - 1).y;
    return gradientFactory.getGradient(0, start, end, colors);
  }

}
