/*
 * After the parent binds a device tiles widget, tells the tiles adapter to show its add-device
 * entry only when the widget has no tiles.
 */
package cc.zenbefen.export.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.zenbefen.export.AppResources;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.widget.dashboard.controls.DeviceTilesWidget;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DeviceTilesAdapter;

public class DeviceTilesBinder extends DeviceTilesWidget {

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        super.onWidgetBound(view, project, widget);
        DeviceTiles deviceTiles = (DeviceTiles) widget;
        boolean isEmpty = deviceTiles.getTiles().isEmpty();
        // The tiles view must be a RecyclerView whose adapter is a DeviceTilesAdapter, or the
        // casts fail. This runs after super.onWidgetBound, so the flag matches the tiles just
        // bound.
        DeviceTilesAdapter tilesAdapter = (DeviceTilesAdapter) ((RecyclerView) view.findViewById(AppResources.IdResources.tiles)).getAdapter();
        tilesAdapter.setShowAddDevice(isEmpty);
    }
}
