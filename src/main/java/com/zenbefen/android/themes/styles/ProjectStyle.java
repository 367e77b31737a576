/*
 * Theme JSON values for project views: background, message, header and drag-shadow colors, loader
 * settings and text style strings. Gson fills the private fields by name, with the cellResId and
 * highlightCellResId strings read from the keys "cell" and "highlightCell". Color ints hold the
 * values as written in JSON, and ThemeManager passes linkColor through AppTheme.parseColor before
 * applying it.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class ProjectStyle {
    private int activeBackgroundColor;
    private int backgroundColor;
    @SerializedName("cell")
    private String cellResId;
    private String errorTextStyle;
    private int headerDeleteWidgetBackgroundColor;
    private int headerDeleteWidgetTintColor;
    private int headerDuplicateWidgetBackgroundColor;
    private int headerDuplicateWidgetTintColor;
    @SerializedName("highlightCell")
    private String highlightCellResId;
    private int linkColor;
    private int loaderIndicatorColor;
    private int messageBackgroundColor;
    private String messageTextStyle;
    private int widgetDragShadowColor;
    private int widgetDragShadowRadius;
    /**
     * Both alphas start at 1.0 and keep that value when the JSON omits them, because Gson builds
     * the object through its no-argument constructor, which runs these initializers; the other
     * number fields default to 0.
     */
    private float widgetDragShadowAlpha = 1.0F;
    private float loaderIndicatorAlpha = 1.0F;

    public int getHeaderDeleteWidgetBackgroundColor() {
        return headerDeleteWidgetBackgroundColor;
    }

    public int getHeaderDeleteWidgetTintColor() {
        return headerDeleteWidgetTintColor;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public String getCellResId() {
        return cellResId;
    }

    public String getHighlightCellResId() {
        return highlightCellResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMessageBackgroundColor() {
        return messageBackgroundColor;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public float getWidgetDragShadowAlpha() {
        return widgetDragShadowAlpha;
    }

    public int getWidgetDragShadowColor() {
        return widgetDragShadowColor;
    }

    public int getWidgetDragShadowRadius() {
        return widgetDragShadowRadius;
    }

    public int getLoaderIndicatorColor() {
        return loaderIndicatorColor;
    }

    public float getLoaderIndicatorAlpha() {
        return loaderIndicatorAlpha;
    }

    public int getActiveBackgroundColor() {
        return activeBackgroundColor;
    }

    /**
     * Package-private and the only setter here, so activeBackgroundColor is the one value that
     * code in this package can change after parsing.
     */
    void setActiveBackgroundColor(int activeBackgroundColor) {
        this.activeBackgroundColor = activeBackgroundColor;
    }

    public int getHeaderDuplicateWidgetTintColor() {
        return headerDuplicateWidgetTintColor;
    }

    public int getHeaderDuplicateWidgetBackgroundColor() {
        return headerDuplicateWidgetBackgroundColor;
    }
}
