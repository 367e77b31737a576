// Stand-in for the kankan wheel library's WheelView (the library is not served). It shows the current item with
// up to two items on each side as a plain vertical list; tapping an item makes it current. Changing the current
// item tells the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Lays the items out as a plain vertical list with no scrolling, unlike the library's wheel, which
 * draws them and scrolls by touch.
 */
public class WheelView extends LinearLayout {

    private static final int ITEMS_AROUND = 2;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index out of range wraps around on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
        rebuildItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuildItems();
    }

    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        for (int i = currentItem - ITEMS_AROUND; i <= currentItem + ITEMS_AROUND; i++) {
            int index = i;
            if (index < 0 || index >= count) {
                if (!cyclic || count == 0) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            // No view is handed back for reuse, whereas the library passes a recycled one.
            View item = viewAdapter.getItem(index, null, this);
            if (item == null) {
                continue;
            }
            final int itemIndex = index;
            // A tap makes that item current; the library's wheel instead reports a tap on a
            // neighbouring item to its clicking listeners and leaves the current item unchanged.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(itemIndex);
                }
            });
            addView(item);
        }
    }
}
