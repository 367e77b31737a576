/*
 * Holds what a value tile shows: tile and text colors, a value name and suffix, a tile-label flag,
 * fraction digits and font size. The package-private constructors take a mode so subclasses such
 * as DimmerTileTemplate can reuse these fields under their own tile mode, while the public ones
 * fix the mode to PAGE. The copy constructor takes over every field, strings by reference.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.widget.Widget;

/**
 * Template of a tile that shows its pin value and opens a page of widgets when tapped.
 */
public class PageTileTemplate extends TileTemplate {

    private int tileColor;
    private int textColor;
    private String valueName;
    private String valueSuffix;
    private boolean showTileLabel;
    /**
     * Starts from Widget.NO_FRACTION, not 0.
     */
    private int maximumFractionDigits = Widget.NO_FRACTION;
    private FontSize fontSize = FontSize.MEDIUM;

    private PageTileTemplate() {
        super(TileMode.PAGE);
    }

    /**
     * Lets a subclass choose its mode; DimmerTileTemplate passes DIMMER.
     */
    PageTileTemplate(TileMode mode) {
        super(mode);
    }

    public PageTileTemplate(int id) {
        super(id, TileMode.PAGE);
    }

    /**
     * Same as above with an id, used by the subclass's id constructor.
     */
    PageTileTemplate(int id, TileMode mode) {
        super(id, mode);
    }

    public PageTileTemplate(PageTileTemplate copy) {
        super(copy);
        this.tileColor = copy.tileColor;
        this.textColor = copy.textColor;
        this.valueName = copy.valueName;
        this.valueSuffix = copy.valueSuffix;
        this.showTileLabel = copy.showTileLabel;
        this.maximumFractionDigits = copy.maximumFractionDigits;
        this.fontSize = copy.fontSize;
    }

    @Override
    public int getTileColor() {
        // Here the tile color is a field of its own, unlike the button template, which reads its
        // off state.
        return tileColor;
    }

    @Override
    public void setTileColor(int color) {
        this.tileColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getValueName() {
        return valueName;
    }

    public String getValueSuffix() {
        return valueSuffix;
    }

    public boolean isShowTileLabel() {
        return showTileLabel;
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }
}
