/*
 * Binds a table widget to a RecyclerView of rows, with row selection, drag reordering and theme
 * styling. applyWidgetData builds the adapter, row spacing decoration, drag helper and a
 * TableRowListener for a view and parks each under its own view tag. setViewListener,
 * onWidgetBound, applyWidgetTheme and recycle fetch them back by those tags, so applyWidgetData
 * must run on a view before the others. onWidgetBound pushes fresh rows into the adapter, rebuilds
 * adapter and drag helper when the column set changes, and scrolls to the current row. Row moves
 * and selections flow from the adapter and drag callback into TableRowListener, which updates the
 * model's row list and sends writes through the dashboard callback.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.table.RowSpacingDecoration;
import com.zenbefen.android.widget.dashboard.views.table.TableAdapter;
import com.zenbefen.android.widget.dashboard.views.table.TableDragCallback;
import com.zenbefen.android.widget.swipe.ReorderCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Declares no fields of its own; per-view objects live in the RecyclerView's tags, so the same
 * instance can bind several table views.
 */
public final class TableControl extends WidgetAdapter {

    public TableControl() {
        super(AppResources.LayoutResources.control_table);
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        Table table = (Table) widget;

        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.IdResources.table);
        recyclerView.setNestedScrollingEnabled(true);
        // Row count changes don't resize the RecyclerView itself, so it can skip a full layout
        // pass when rows change.
        recyclerView.setHasFixedSize(true);
        // With change animations off, a row updated in place, such as a selection toggle, redraws
        // directly instead of cross-fading between old and new holders.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // One listener serves both adapter row events and drag moves, so selection and reordering
        // share the same table and project id; it sends nothing until setViewListener hands it a
        // dashboard callback.
        TableRowListener rowListener = new TableRowListener(table, project.getId());
        // The adapter is built for this column set; onWidgetBound compares against it to decide
        // whether to rebuild.
        TableAdapter tableAdapter = new TableAdapter(table.getColumns());
        tableAdapter.setListener(rowListener);
        recyclerView.setAdapter(tableAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        RowSpacingDecoration rowSpacingDecoration = new RowSpacingDecoration();
        recyclerView.addItemDecoration(rowSpacingDecoration);
        // Kept in a tag so applyWidgetTheme can change its spacing and recycle can remove it.
        recyclerView.setTag(AppResources.IdResources.tag_decoration, rowSpacingDecoration);

        // The drag callback reorders the adapter and reports each move to rowListener, which
        // mirrors it in the model.
        TableDragCallback reorderCallback = new TableDragCallback(tableAdapter);
        reorderCallback.setMoveListener(rowListener);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(reorderCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Touch helper and listener are tagged so onWidgetBound can replace them when columns
        // change and recycle can detach them.
        recyclerView.setTag(AppResources.IdResources.tag_touchhelper, itemTouchHelper);
        recyclerView.setTag(AppResources.IdResources.tag_table_listener, rowListener);

        //keep parent from intercepting touches on pre-Lollipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Claims the gesture for the list on finger down and releases it on up, cancel or
            // outside, so an enclosing scroller doesn't take over drags inside the table.
            // Returning false leaves every event to the RecyclerView's own handling.
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // A disabled list leaves interception to the parent.
                    if (!rv.isEnabled()) {
                        return false;
                    }
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //prevent parent from intercepting touch events
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            //allow parent to intercept touch events
                            rv.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        }
    }

    @Override
    public void setViewListener(View view, WidgetCallback listener) {
        super.setViewListener(view, listener);

        // The listener was stored by applyWidgetData or replaced by onWidgetBound; handing it the
        // callback is what lets row moves and selections reach the dashboard.
        Object interactionListener = ((RecyclerView) view.findViewById(AppResources.IdResources.table))
                .getTag(AppResources.IdResources.tag_table_listener);

        if (interactionListener instanceof TableRowListener) {
            ((TableRowListener) interactionListener).setListener(listener);
        }
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        Table table = (Table) widget;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.IdResources.table);
        TableAdapter adapter = (TableAdapter) recyclerView.getAdapter();

        List<Table.Row> rows = table.getRows();

        //check columns have not changed
        if (Arrays.equals(adapter.getColumns(), table.getColumns())) {
            adapter.setRows(rows);
            adapter.setSelectable(table.isClickableRows());
            adapter.setDragEnabled(table.isReoderingAllowed());
        } else {
            //recreate adapter and touch helper for the new columns
            Object touchCallbackObj = recyclerView.getTag(AppResources.IdResources.tag_touchhelper);
            // The rebuild runs only when a touch helper tag exists; otherwise the old adapter
            // takes the new rows under its old columns.
            if (touchCallbackObj instanceof ItemTouchHelper) {
                TableAdapter tableAdapter = new TableAdapter(table.getColumns());
                tableAdapter.setRows(rows);
                tableAdapter.setSelectable(table.isClickableRows());
                tableAdapter.setDragEnabled(table.isReoderingAllowed());
                // The new adapter has not been through applyWidgetTheme, so the project's theme
                // key is set here.
                tableAdapter.setThemeKey(project.getTheme());

                TableRowListener oldListener = (TableRowListener) adapter.getListener();
                // The copy keeps table, project id and dashboard callback, so the old listener can
                // be detached without silencing the new adapter.
                TableRowListener tableRowListener = oldListener.copy();
                tableAdapter.setListener(tableRowListener);
                recyclerView.setTag(AppResources.IdResources.tag_table_listener, tableRowListener);

                ItemTouchHelper helper = (ItemTouchHelper) touchCallbackObj;
                // The old helper is detached before the swap so it stops driving drags against the
                // outgoing adapter.
                helper.attachToRecyclerView(null);

                // Passing true removes and recycles the current row views; clearing the pool then
                // drops holders laid out for the old columns so the new adapter doesn't reuse
                // them.
                recyclerView.swapAdapter(tableAdapter, true);
                recyclerView.getRecycledViewPool().clear();

                // Once detached, the old listener's callbacks return early, so late events from
                // the old adapter change nothing.
                oldListener.detach();
                TableDragCallback reorderCallback = new TableDragCallback(tableAdapter);
                reorderCallback.setMoveListener(tableRowListener);
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(reorderCallback);
                itemTouchHelper.attachToRecyclerView(recyclerView);
                recyclerView.setTag(AppResources.IdResources.tag_touchhelper, itemTouchHelper);

                adapter.clearRows();
            } else {
                // Without a touch helper tag the existing adapter keeps its columns and just takes
                // the new rows and flags.
                adapter.setRows(rows);
                adapter.setSelectable(table.isClickableRows());
                adapter.setDragEnabled(table.isReoderingAllowed());
            }
        }



        ((TableAdapter) recyclerView.getAdapter()).setSelectedId(table.getCurrentRowIndex());

        // The empty-state message shows when there are no rows; it is hidden only when currently
        // visible, so a message already hidden or gone is left alone.
        TextView messageTextView = (TextView) view.findViewById(AppResources.IdResources.message);
        if (rows.isEmpty()) {
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            if (messageTextView.getVisibility() == View.VISIBLE) {
                messageTextView.setVisibility(View.GONE);
            }
        }

        // getCurrentRowIndex gives a row id, not a position. The untagged view tag caches the last
        // id scrolled to, so rebinding with the same current row does not scroll again.
        int currentRowId = table.getCurrentRowIndex();
        // A negative id means no current row: nothing scrolls and the cache is left untouched.
        if (currentRowId >= 0) {
            Object cachedRowId = recyclerView.getTag();
            if (cachedRowId instanceof Integer && (int) cachedRowId == currentRowId) {
                return;
            }
            // The untagged slot is the cache; recycle resets it to null so a reused view scrolls
            // again.
            recyclerView.setTag(currentRowId);

            // Linear search by row id: for ids [10, 20, 30] and current 20 the loop stops at
            // position 1, while an absent id leaves position equal to rows.size() and skips
            // scrolling.
            int position = 0;
            for (Table.Row row : rows) {
                if (row.getId() == currentRowId) {
                    break;
                }
                position++;
            }

            if (position < rows.size()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only completely visible rows count, so a half-shown row gets scrolled to. When
                // no row is fully visible both calls return RecyclerView.NO_POSITION (-1),
                // position > last holds and the list scrolls.
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                int last = layoutManager.findLastCompletelyVisibleItemPosition();

                if (position < first || position > last) {
                    // Offset 0 puts the current row at the top of the list.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        }
    }

    @Override
    public void recycle(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.IdResources.table);
        // A view without the table child is left as is.
        if (recyclerView != null) {
            // Clears the cached scroll id so the next bind of this view scrolls to its current
            // row.
            recyclerView.setTag(null);
            Object reorderCallbackObj = recyclerView.getTag(AppResources.IdResources.tag_touchhelper);

            //remove drag and swipe
            if (reorderCallbackObj instanceof ItemTouchHelper) {
                ((ItemTouchHelper) reorderCallbackObj).attachToRecyclerView(null);
                // Pooled row holders are discarded together with drag support, so a rebound view
                // starts with none from this table.
                recyclerView.getRecycledViewPool().clear();
            }

            Object decorationObj = recyclerView.getTag(AppResources.IdResources.tag_decoration);
            if (decorationObj instanceof RowSpacingDecoration) {
                // applyWidgetData adds a new decoration on each data pass, so removing this one
                // keeps spacing from stacking on reuse.
                recyclerView.removeItemDecoration((RowSpacingDecoration) decorationObj);
            }

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof TableAdapter) {
                TableAdapter tableAdapter = (TableAdapter) adapter;
                // Rows are cleared and the listener detached so a recycled view sends no writes
                // for its former table.
                tableAdapter.clearRows();
                if (tableAdapter.getListener() != null) {
                    ((TableRowListener) tableAdapter.getListener()).detach();
                }
            }
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.IdResources.table);
        ((TableAdapter) recyclerView.getAdapter()).setThemeKey(appTheme.getName());

        // Spacing is the theme's divider height converted from dp to pixels and truncated to int;
        // invalidateItemDecorations makes the list lay out again with the new offsets.
        Object decorationObj = recyclerView.getTag(AppResources.IdResources.tag_decoration);
        if (decorationObj instanceof RowSpacingDecoration) {
            ((RowSpacingDecoration) decorationObj).setSpacing(
                    (int) ThemeHelper.dpToPx(appTheme.widget.table.dividerHeight, context)
            );
            recyclerView.invalidateItemDecorations();
        }

        TextView messageTextView = (TextView) view.findViewById(AppResources.IdResources.message);
        themeManager.applyTextStyle(messageTextView, appTheme, appTheme.getTextStyle(appTheme.widget.table.messageTextStyle));
    }

    /**
     * Holds the table model, project id and dashboard callback, mirrors row moves and selections
     * into the model, then sends writes. detach nulls table and callback so a listener left behind
     * by a replaced adapter or recycled view goes quiet.
     */
    private static final class TableRowListener implements ReorderCallback.OnMoveListener, TableAdapter.Listener {

        private Table table;
        private WidgetCallback dashboardListener;
        private int projectId;

        TableRowListener(Table table, int projectId) {
            this.table = table;
            this.projectId = projectId;
        }

        void setListener(WidgetCallback listener) {
            this.dashboardListener = listener;
        }

        /**
         * New instance with the same table, project id and callback; detaching the original leaves
         * the copy working.
         */
        TableRowListener copy() {
            TableRowListener copy = new TableRowListener(table, projectId);
            copy.setListener(dashboardListener);
            return copy;
        }

        void detach() {
            table = null;
            dashboardListener = null;
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            // Skips while detached or before setViewListener supplies a callback; the model list
            // is then left unchanged.
            if (table == null || dashboardListener == null) {
                return;
            }
            List<Table.Row> rows = table.getRows();
            // Mirrors the drag in the model: remove, then insert at the target, or append when the
            // target is past the shortened end. For rows [A, B, C], moving 0 to 2 leaves [B, C]; 2
            // is not below size 2, so A is appended: [B, C, A].
            Table.Row fromRow = rows.remove(fromPosition);
            if (toPosition < rows.size()) {
                rows.add(toPosition, fromRow);
            } else {
                rows.add(fromRow);
            }

            // The model order changes either way; a write goes out only when the table has a pin.
            if (table.isPinNotEmpty()) {
                dashboardListener.sendAction(
                        Table.createPositionChangeWrite(table, projectId,
                                fromPosition, toPosition)
                );
            }
        }

        /**
         * Row list changes from the adapter are ignored here.
         */
        @Override
        public void onRowsChanged(ArrayList<Table.Row> rows) {

        }

        @Override
        public void onRowSelected(Table.Row row) {
            // Selection needs a table with a pin and a callback; otherwise nothing is changed or
            // sent.
            if (table == null || table.isPinEmpty() || dashboardListener == null) {
                return;
            }
            List<Table.Row> rows = table.getRows();
            // indexOf finds the model row equal to the adapter's row and copies the new selection
            // flag onto it; a row with no match still produces a write.
            int index = rows.indexOf(row);
            if (index >= 0 && index < rows.size()) {
                rows.get(index).setSelected(row.isSelected());
            }

            dashboardListener.sendAction(
                    Table.createSelectionWrite(table, projectId, row)
            );
        }
    }

}
