package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The project's copy of the wheel library's text adapter: each item is a view inflated from the item layout, whose
 * root is the TextView that shows getItemText. Subclasses take their colours and text style from the theme in
 * applyTheme, which runs with the current theme before the first item view is made.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final int itemResourceId;

    private final List<DataSetObserver> dataSetObservers = new LinkedList<>();
    private boolean themeApplied = false;

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract CharSequence getItemText(int index);

    protected void applyTheme(AppTheme theme) {
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (!themeApplied) {
            AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
            if (theme != null) {
                themeApplied = true;
                applyTheme(theme);
            }
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        if (convertView instanceof TextView) {
            ((TextView) convertView).setText(getItemText(index));
        }
        return convertView;
    }

    protected View getView(int resource, ViewGroup parent) {
        return inflater.inflate(resource, parent, false);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : dataSetObservers) {
            observer.onChanged();
        }
    }

    protected void notifyDataInvalidatedEvent() {
        for (DataSetObserver observer : dataSetObservers) {
            observer.onInvalidated();
        }
    }
}
