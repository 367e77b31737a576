// Stand-in for the kankan wheel library's WheelViewAdapter (the library is not served): what a WheelView shows.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
