/*
 * Holds the history graph style read from the theme: four line colors, the grid, the legend and
 * message text styles, and the idle and pressed looks of the range selector. Only the grid
 * background and the two selector colors carry alphas, and each defaults to 1.0 when missing.
 */
package com.zenbefen.android.themes.styles.widgets;

/**
 * History graph widget and its period picker.
 */
public class HistoryGraphStyle {
    private int graphLine1Color;
    private int graphLine2Color;
    private int graphLine3Color;
    private int graphLine4Color;
    private int gridBackgroundColor;
    /**
     * The key is gridBackgroundColorAlpha, not gridBackgroundAlpha as in GraphStyle, so a theme
     * spells these two differently for the two graphs.
     */
    private float gridBackgroundColorAlpha = 1.0F;
    private int gridLinesColor;
    /**
     * Only one legend text style exists, named for the first legend; none is stored for the other
     * three lines.
     */
    private String legend1LabelTextStyle;
    private String messageTextStyle;
    private int rangeSelectorIdleColor;
    private float rangeSelectorIdleAlpha = 1.0F;
    private int rangeSelectorPressedColor;
    private float rangeSelectorPressedAlpha = 1.0F;
    private String rangeSelectorTextStyle;
    private String timestampLabelTextStyle;

    public int getGraphLine1Color() {
        return graphLine1Color;
    }

    public int getGraphLine2Color() {
        return graphLine2Color;
    }

    public int getGraphLine3Color() {
        return graphLine3Color;
    }

    public int getGraphLine4Color() {
        return graphLine4Color;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    public float getGridBackgroundColorAlpha() {
        return gridBackgroundColorAlpha;
    }

    public int getGridLinesColor() {
        return gridLinesColor;
    }

    public String getLegend1LabelTextStyle() {
        return legend1LabelTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public int getRangeSelectorIdleColor() {
        return rangeSelectorIdleColor;
    }

    public float getRangeSelectorIdleAlpha() {
        return rangeSelectorIdleAlpha;
    }

    public int getRangeSelectorPressedColor() {
        return rangeSelectorPressedColor;
    }

    public float getRangeSelectorPressedAlpha() {
        return rangeSelectorPressedAlpha;
    }

    public String getRangeSelectorTextStyle() {
        return rangeSelectorTextStyle;
    }

    public String getTimestampLabelTextStyle() {
        return timestampLabelTextStyle;
    }
}
