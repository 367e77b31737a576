/*
 * Keeps a table's rows and binds them into row views whose order and widths follow the given
 * columns. setRows copies the incoming rows, diffs them against the current list through one
 * reused RowDiffCallback and dispatches only the changes. setSelectedId and row clicks rebind just
 * the affected positions. Row ids serve both as stable item ids and as view tags, which is how a
 * click leads back to its row. Drag moves swap rows in place and report the new order to the
 * listener.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.widget.interfaces.Table.Column;
import com.zenbefen.android.model.widget.interfaces.Table.Row;
import com.zenbefen.android.widget.swipe.DraggableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter implements View.OnClickListener, DraggableAdapter {

    /**
     * May be null, in which case inflateRow keeps the layout's default view order.
     */
    private final Column[] columns;

    private Listener listener;

    /**
     * Holds new Row objects built by copyRows rather than the caller's list; clicks and drags
     * change this list and its rows in place.
     */
    private final ArrayList<Row> rows = new ArrayList<>();

    private RowDiffCallback diffCallback;

    /**
     * Id chosen through setSelectedId; MIN_VALUE means none has been chosen yet.
     */
    private int selectedId = Integer.MIN_VALUE;
    private boolean selectable;
    private boolean dragEnabled;

    private String themeKey;

    /**
     * Gives DiffUtil its own snapshots of the old and new rows, matching items by id and contents
     * by name, value and selected flag.
     */
    private static final class RowDiffCallback extends DiffUtil.Callback {

        private final ArrayList<Row> newRows = new ArrayList<>();
        private final ArrayList<Row> oldRows = new ArrayList<>();

        RowDiffCallback() {
        }

        /**
         * Copies the elements rather than keeping the list references, because setRows clears the
         * adapter list right after this call and the old snapshot must survive that.
         */
        void setLists(List<Row> newRows, List<Row> oldRows) {
            if (!this.newRows.isEmpty()) {
                this.newRows.clear();
            }
            this.newRows.addAll(newRows);

            if (!this.oldRows.isEmpty()) {
                this.oldRows.clear();
            }
            this.oldRows.addAll(oldRows);
        }

        void clear() {
            newRows.clear();
            oldRows.clear();
        }

        @Override
        public int getOldListSize() {
            return oldRows.size();
        }

        @Override
        public int getNewListSize() {
            return newRows.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Row oldRow = oldRows.get(oldItemPosition);
            Row newRow = newRows.get(newItemPosition);
            return oldRow.getId() == newRow.getId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Row oldRow = oldRows.get(oldItemPosition);
            Row newRow = newRows.get(newItemPosition);
            return TextUtils.equals(oldRow.getName(), newRow.getName())
                    && TextUtils.equals(oldRow.getValue(), newRow.getValue())
                    && oldRow.isSelected() == newRow.isSelected();
        }

    }

    public interface Listener {

        void onRowsChanged(ArrayList<Row> rows);

        void onRowSelected(Row row);

    }

    /**
     * Builds a new Row from each input row through Row's copy constructor, keeping input order.
     */
    private static List<Row> copyRows(List<Row> inputRows) {
        List<Row> newRows = new LinkedList<>();
        for (Row row : inputRows) {
            newRows.add(new Row(row));
        }
        return newRows;
    }

    /**
     * Stable ids are enabled here, before any RecyclerView registers as an observer, since
     * RecyclerView refuses the change afterwards.
     */
    public TableAdapter(Column[] columns) {
        setHasStableIds(true);
        this.columns = columns;
        this.diffCallback = new RowDiffCallback();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    boolean isDragEnabled() {
        return dragEnabled;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Column[] getColumns() {
        return columns;
    }

    /**
     * Rebinds every row so each holder's bind sees the new key and restyles itself.
     */
    public void setThemeKey(String themeKey) {
        this.themeKey = themeKey;
        notifyDataSetChanged();
    }

    public void setRows(List<Row> rows) {
        // Null empties the table without diffing.
        if (rows == null) {
            this.rows.clear();
            notifyDataSetChanged();
            return;
        }

        int posToRedraw = -1;
        int oldSize = this.rows.size();
        int newSize = rows.size();

        // Must come before the adapter list is cleared, since the callback snapshots the current
        // rows as the old list.
        diffCallback.setLists(rows, this.rows);

        this.rows.clear();
        this.rows.addAll(copyRows(rows));

        // Dispatch runs after the new rows are stored, so the bind calls it triggers read the new
        // list.
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
        // when rows were appended, the former last row is redrawn as well
        if (oldSize > 0 && newSize > oldSize) {
            // Example: 3 rows grow to 5 and the row at position 2 keeps its id and contents, so
            // the diff reports nothing for it; it is rebound here anyway.
            int pos = oldSize - 1;
            if (diffCallback.areItemsTheSame(pos, pos) && diffCallback.areContentsTheSame(pos, pos)) {
                posToRedraw = pos;
            }
        }

        if (posToRedraw >= 0) {
            notifyItemChanged(posToRedraw);
        }

        // Drops the snapshots so the callback holds no rows between updates.
        diffCallback.clear();
    }

    /**
     * Scans once for the positions of the new id and of the previous selectedId, stops as soon as
     * both are found, and rebinds only those. Example: ids [7, 3, 9] with 9 chosen and 3 requested
     * give selectedIndex 1, then oldIndex 2 and a stop. An id that is not present still becomes
     * selectedId.
     */
    public void setSelectedId(int rowId) {
        int currPos = 0;

        int selectedIndex = Integer.MIN_VALUE;
        int oldIndex = Integer.MIN_VALUE;

        for (Row row : rows) {
            int id = row.getId();

            if (id == rowId) {
                if (oldIndex != Integer.MIN_VALUE) {
                    //both indexes found stopping
                    selectedIndex = currPos;
                    break;
                }
                selectedIndex = currPos;
            } else if (id == selectedId) {
                if (selectedIndex != Integer.MIN_VALUE) {
                    //both indexes found stopping
                    oldIndex = currPos;
                    break;
                }
                oldIndex = currPos;
            }

            currPos++;
        }

        selectedId = rowId;

        if (oldIndex != Integer.MIN_VALUE) {
            notifyItemChanged(oldIndex);
        }
        if (selectedIndex != Integer.MIN_VALUE) {
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Same effect as setRows(null).
     */
    public void clearRows() {
        rows.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the three default views and re-adds only those named by the columns, in column
     * order. Names findViewByKey doesn't know are dropped, and with a column count other than 2 or
     * 3 none are re-added.
     */
    public TableRowViewHolder inflateRow(ViewGroup parent, int viewType) {
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutResources.table_item, parent, false);

        TableRowViewHolder holder = new TableRowViewHolder(itemView);

        if (columns != null) {
            LinearLayout layout = itemView;

            layout.removeView(holder.indicatorView);
            layout.removeView(holder.nameView);
            layout.removeView(holder.valueView);

            View column;
            if (columns.length == 3) {
                column = holder.findViewByKey(columns[0].getName());
                if (column != null) {
                    layout.addView(column);
                }

                column = holder.findViewByKey(columns[1].getName());
                if (column != null) {
                    layout.addView(column);
                }

                column = holder.findViewByKey(columns[2].getName());
                if (column != null) {
                    layout.addView(column);
                }
            } else if (columns.length == 2) {
                String column0 = columns[0].getName();
                String column1 = columns[1].getName();

                // extra layout weight given to the name column
                int expand = 0;
                if ("name".equals(column0)) {
                    if ("icon".equals(column1)) {
                        // Name with icon: the value view is dropped from the holder so bind skips
                        // it, and name gains 2 weight units.
                        holder.valueView = null;
                        expand = 2;
                    } else if ("value".equals(column1)) {
                        // Name with value: the indicator view is dropped and name gains 1 weight
                        // unit.
                        holder.indicatorView = null;
                        expand = 1;
                    }
                } else if ("name".equals(column1)) {
                    if ("icon".equals(column0)) {
                        holder.valueView = null;
                        expand = 2;
                    } else if ("value".equals(column0)) {
                        holder.indicatorView = null;
                        expand = 1;
                    }
                }

                // If neither column is name, expand stays 0 and weights are unchanged.
                column = holder.findViewByKey(column0);
                if (column != null) {
                    if (column0.equals("name")) {
                        ((LinearLayout.LayoutParams) column.getLayoutParams()).weight += expand;
                    }
                    layout.addView(column);
                }

                column = holder.findViewByKey(column1);
                if (column != null) {
                    if (column1.equals("name")) {
                        ((LinearLayout.LayoutParams) column.getLayoutParams()).weight += expand;
                    }
                    layout.addView(column);
                }
            }
        }

        // One listener serves all rows; onClick finds the row through the tag set in bindRow.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    public void bindRow(TableRowViewHolder holder, int i) {
        Row row = rows.get(i);

        int rowId = row.getId();
        // The third argument reflects setSelectedId, separately from the row's own selected flag
        // that clicks toggle.
        holder.bind(row, themeKey, rowId == selectedId);

        holder.itemView.setTag(rowId);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Row ids serve as stable item ids, so they must be unique among the rows.
     */
    @Override
    public long getItemId(int i) {
        return rows.get(i).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((TableRowViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < rows.size() && toPosition < rows.size()) {
            Collections.swap(rows, fromPosition, toPosition);
            // The listener receives the adapter's own list, not a copy.
            if (listener != null) {
                listener.onRowsChanged(rows);
            }

            notifyItemMoved(fromPosition, toPosition);
            notifyItemChanged(toPosition);
            notifyItemChanged(fromPosition);

            return true;
        }
        return false;
    }

    /**
     * Always false; TableDragCallback decides long-press drag from isDragEnabled.
     */
    @Override
    public boolean isLongPressDragAllowed() {
        return false;
    }

    /**
     * Swipes leave rows unchanged.
     */
    @Override
    public void onItemSwiped(int i) {

    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing unless setSelectable(true) was called; a view without an Integer tag
        // is also ignored.
        if (!selectable) {
            return;
        }

        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int rowId = (int) tag;

            Row selectedRow = null;
            int pos = 0;
            for (Row row : rows) {
                if (row.getId() == rowId) {
                    selectedRow = row;
                    break;
                }
                pos++;
            }

            if (selectedRow != null) {
                // Toggles the row's own flag, so several rows can be selected at once; this is
                // independent of selectedId.
                selectedRow.setSelected(!selectedRow.isSelected());
                notifyItemChanged(pos);
                if (listener != null) {
                    listener.onRowSelected(selectedRow);
                }
            }
        }
    }

}
