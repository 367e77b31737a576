/*
 * Ties ReorderCallback's drag handling to a TableAdapter, enabling long-press drag only while the
 * adapter's drag flag is set.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import com.zenbefen.android.widget.swipe.ReorderCallback;

public final class TableDragCallback extends ReorderCallback {

    private TableAdapter adapter;

    public TableDragCallback(TableAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isDragEnabled();
    }
}
