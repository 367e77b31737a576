/*
 * Chart limit line that also carries an integer index, read and written through a plain getter and
 * setter.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

/**
 * Index container
 */
class SuperGraphSeriesBase extends com.zenbefen.charting.components.LimitLine {

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
