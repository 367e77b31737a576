/*
 * Holds one chart line series together with the colours, value bounds and selection state that the
 * super graph uses to shade it. The fill boundary is a fixed y value set through setMinValue and
 * passed to the chart by an inner fill formatter. The four create* methods turn the band from
 * minValue to maxValue into vertical gradients through one GradientCache, each in its own slot: 0
 * fill, 1 blended, 2 solid, 3 line. setColors, and setColor for the line alpha, must run before
 * the gradient methods, which return null while the colours they need are unset.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Color;
import android.graphics.LinearGradient;

import com.zenbefen.charting.data.Entry;
import com.zenbefen.charting.data.LineDataSet;

import java.util.List;

/**
 * Super graph dataset(POINTS range)
 */
class SuperGraphDataSet extends LineDataSet {

    private final int seriesIndex;

    private int[] gradientColors;
    private int[] lineColors;
    private int[] secondaryColors;
    private boolean showAbove = true;
    private boolean showBelow = true;
    private float minValue = 0;
    private float maxValue = 100;

    /**
     * Four slots, matching the indexes used by the create* methods below; each slot caches
     * gradients by their pixel span, so a gradient is built again only when the projected band
     * moves.
     */
    private SuperGraphUtils.GradientCache gradientCache = new SuperGraphUtils.GradientCache(4);

    private int selectedIndex = 0;

    SuperGraphDataSet(List<Entry> entries, String label, int index) {
        super(entries, label);

        // valueProvider is already set here although it is declared further down, because field
        // initialisers run after super(...) returns and before the rest of the constructor body.
        setFillFormatter(valueProvider);
        this.seriesIndex = index;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Fill formatter whose fill line sits at one fixed y value, which is 0 until setMinValue
     * changes it.
     */
    private final FixedValueProvider valueProvider = new FixedValueProvider();
    private static class FixedValueProvider implements com.zenbefen.charting.formatter.IFillFormatter {

        private int value;

        void setValue(int value) {
            this.value = value;
        }

        @Override
        public float getFillLinePosition(com.zenbefen.charting.interfaces.datasets.ILineDataSet point, com.zenbefen.charting.interfaces.dataprovider.LineDataProvider axis) {
            return value;
        }
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);

        // Three copies of the colour's alpha act as the alpha source for the line gradient.
        // Blending only applies when gradientColors also has 3 entries.
        if (lineColors == null) {
            lineColors = new int[3];
        }
        lineColors[0] = Color.alpha(color);
        lineColors[1] = Color.alpha(color);
        lineColors[2] = Color.alpha(color);
    }
    /**
     * Edits color gradient and secondary color gradient
     */
    void setColors(int[] colors, int[] secondaryColor) {
        this.gradientColors = colors;
        this.secondaryColors = secondaryColor;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    void setSecondaryColors(int[] secondaryColors) {
        this.secondaryColors = secondaryColors;
    }

    boolean isShowBelow() {
        return showBelow;
    }

    void setShowBelow(boolean showBelow) {
        this.showBelow = showBelow;
    }

    boolean isShowAbove() {
        return showAbove;
    }

    void setShowAbove(boolean showAbove) {
        this.showAbove = showAbove;
    }

    void setMinValue(float minValue) {
        this.minValue = minValue;
        // The fill line takes the truncated int, so a minimum of 12.7 fills down to 12.
        valueProvider.setValue((int) minValue);
    }

    void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    LinearGradient createFillGradient(com.zenbefen.charting.utils.Transformer transformer) {
        if (gradientColors == null) {
            return null;
        }
        // The band is padded by one value unit on each side, so with the defaults 0 and 100 the
        // gradient runs from the pixel of 101 to the pixel of -1.
        float startY = (float) transformer.getPixelForValues(0, maxValue + 1).y;
        float endY = (float) transformer.getPixelForValues(0, minValue - 1).y;
        return gradientCache.getGradient(0, startY, endY, gradientColors);
    }

    LinearGradient createBlendedGradient(com.zenbefen.charting.utils.Transformer transformer) {
        if (gradientColors == null || secondaryColors == null) {
            return null;
        }
        // Slot 1 keeps the RGB of gradientColors and takes each alpha from secondaryColors when
        // both arrays have the same length.
        final int index = 1;
        float startY = (float) transformer.getPixelForValues(0, maxValue + 1).y;
        float endY = (float) transformer.getPixelForValues(0, minValue - 1).y;
        return gradientCache.getBlendedGradient(index, startY, endY, gradientColors, secondaryColors);
    }

    LinearGradient createLineGradient(com.zenbefen.charting.utils.Transformer transformer) {
        if (gradientColors == null) {
            return null;
        }
        // Slot 3 takes its alpha from lineColors, which only setColor fills; before that call
        // lineColors is null and a plain gradientColors gradient is built.
        final int index = 3;
        float startY = (float) transformer.getPixelForValues(0, maxValue + 1).y;
        float endY = (float) transformer.getPixelForValues(0, minValue - 1).y;
        return gradientCache.getBlendedGradient(index, startY, endY, gradientColors, lineColors);
    }

    LinearGradient createSolidGradient(int selectedColor, com.zenbefen.charting.utils.Transformer transformer) {
        if (secondaryColors == null) {
            return null;
        }
        final int index = 2;
        float startY = (float) transformer.getPixelForValues(0, maxValue + 1).y;
        float endY = (float) transformer.getPixelForValues(0, minValue - 1).y;

        // Three copies of the selected colour give a flat RGB whose alpha follows secondaryColors
        // when that array also has three entries; otherwise the colour keeps its own alpha.
        int[] colors = new int[]{selectedColor, selectedColor, selectedColor};
        return gradientCache.getBlendedGradient(index, startY, endY, colors, secondaryColors);
    }

}
