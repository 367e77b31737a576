/*
 * Binds a scrollable grid of device tiles to a widget model and turns tile interactions into pin
 * value writes or widget actions. applyWidgetData installs a fresh adapter and listener on the
 * tiles view, and every later method finds them again through that view, so it must run first on
 * each view. applyWidgetTheme stores theme colors that onWidgetBound reads to choose the divider.
 * While the grid scrolls, the listener writes the first visible position and its offset to
 * AppCache, and onPostBind reads them back to restore the scroll. recycle clears the listener's
 * model so late callbacks do nothing.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.ActionTag;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.devicetiles.ButtonTileLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DeviceTilesAdapter;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DimmerTileLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.TilesRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Binds a DeviceTiles widget to its TilesRecyclerView. One TilesScrollListener per bind is the
 * scroll listener, the adapter's tile action listener and the sort control's click listener, so
 * the other methods reach it through the adapter's getListener().
 */
public class DeviceTilesWidget extends WidgetAdapter {

    /**
     * Theme state is copied here by applyWidgetTheme and read by onWidgetBound to pick the
     * divider; until a theme is applied these keep the constructor's false and 0.
     */
    private boolean light;
    private int activeBackgroundColor;
    private int widgetBackgroundColor;

    public DeviceTilesWidget() {
        super(R.layout.control_device_tiles);
        activeBackgroundColor = 0;
        widgetBackgroundColor = 0;
        light = false;
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        // setClipToOutline exists only from API 21; turning it off lets content draw past the
        // view's outline.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setClipToOutline(false);
        }

        // A new listener on each bind starts with no data source and no callback; recycle removes
        // the previous one from the scroll listeners.
        TilesScrollListener tilesScrollListener = new TilesScrollListener();
        TilesRecyclerView tilesRecyclerView = (TilesRecyclerView) view.findViewById(R.id.tiles);
        tilesRecyclerView.addOnScrollListener(tilesScrollListener);
        view.findViewById(R.id.action_sort).setOnClickListener(tilesScrollListener);
        // The adapter keeps the listener, which is how setViewListener, onWidgetBound and recycle
        // get back to the same instance.
        DeviceTilesAdapter adapter = new DeviceTilesAdapter(tilesScrollListener);

        // When a view is rebound, swapAdapter with true removes and recycles the old adapter's
        // item views instead of handing them to the new adapter.
        RecyclerView.Adapter oldAdapter = tilesRecyclerView.getAdapter();
        if (oldAdapter != null) {
            tilesRecyclerView.swapAdapter(adapter, true);
        } else {
            tilesRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onPostBind(View view, Project project, Widget widget) {
        // Entries are written by onScrolled: width holds the first visible adapter position and
        // height the pixel offset of its top; with no entry the scroll position is left alone.
        AppCache.Dimensions dimensions = AppCache.getInstance().getDimensions(project.getId(), widget.getId());
        if (dimensions != null) {
            TilesRecyclerView recyclerView = (TilesRecyclerView) view.findViewById(R.id.tiles);
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // For example, a cached position 4 and offset -30 puts item 4 with its top 30 px above
            // the padded top, as it was when last scrolled.
            gridLayoutManager.scrollToPositionWithOffset(dimensions.width, dimensions.height);
        }
    }

    @Override
    public void setViewListener(View rootView, WidgetCallback callback) {
        super.setViewListener(rootView, callback);
        TilesRecyclerView tilesRecyclerView = (TilesRecyclerView) rootView.findViewById(R.id.tiles);
        DeviceTilesAdapter deviceTilesAdapter = (DeviceTilesAdapter) tilesRecyclerView.getAdapter();

        // Needs the adapter from applyWidgetData; until the callback is set, the handlers that
        // write values or send actions return early.
        TilesScrollListener tilesScrollListener = (TilesScrollListener) deviceTilesAdapter.getListener();
        tilesScrollListener.setCallback(callback);
    }

    @Override
    public void bindClickListener(View rootView, Widget widget, View.OnClickListener listener) {
        //clicks inside a tile are wrapped so that the listener receives the tile's parent view
        DeviceTilesAdapter deviceTilesAdapter = (DeviceTilesAdapter) ((TilesRecyclerView) rootView.findViewById(R.id.tiles)).getAdapter();
        // The cast picks the View.OnClickListener overload of setClickListener, so a null listener
        // clears tile clicks instead of being wrapped.
        if (listener == null) {
            deviceTilesAdapter.setClickListener((View.OnClickListener) null);
        } else {
            deviceTilesAdapter.setClickListener(new ParentClickListener(listener));
        }
    }

    @Override
    public void setChildrenEnabled(View rootView, Project project, Widget widget, boolean enabled) {
        TilesRecyclerView tilesRecyclerView = (TilesRecyclerView) rootView.findViewById(R.id.tiles);
        DeviceTilesAdapter deviceTilesAdapter = (DeviceTilesAdapter) tilesRecyclerView.getAdapter();
        // Tiles are shown only while enabled; the 2 dp top padding is used only when disabled and
        // is converted to pixels through the view's context.
        deviceTilesAdapter.setShowTiles(enabled);
        int topPadding = enabled ? 0 : (int) ThemeHelper.dpToPx(2.0F, rootView.getContext());
        tilesRecyclerView.setPaddingRelative(0, topPadding, 0, 0);
    }

    @Override
    public void onWidgetBound(View rootView, Project project, Widget widget) {
        DeviceTiles deviceTiles = (DeviceTiles) widget;
        TilesRecyclerView tilesRecyclerView = (TilesRecyclerView) rootView.findViewById(R.id.tiles);
        // Grid size follows the model's rows and columns on every bind.
        tilesRecyclerView.setColumnCount(deviceTiles.getRows(), deviceTiles.getColumns());

        DeviceTilesAdapter deviceTilesAdapter = (DeviceTilesAdapter) tilesRecyclerView.getAdapter();
        deviceTilesAdapter.setData(project, deviceTiles);

        TilesScrollListener scrollListener = (TilesScrollListener) deviceTilesAdapter.getListener();
        // Until this runs, and again after recycle, the listener has no model and each of its
        // handlers returns without doing anything.
        scrollListener.setDataSource(project.getId(), deviceTiles);

        //trick to set correct divider color
        if (light) {
            tilesRecyclerView.ensureDivider();
        } else {
            // Outside light themes the divider depends on a color match: the background in force
            // is the active color when the project's widget background is on, else the widget
            // color. If the tile widget's color equals it, ensureDivider is called, otherwise
            // resetDivider. For example, with no theme applied both stored colors are 0, so a tile
            // color of 0 ensures the divider.
            int settingsBackgroundColor = project.isWidgetBackgroundOn() ? activeBackgroundColor : widgetBackgroundColor;
            if (settingsBackgroundColor == deviceTiles.getColor()) {
                tilesRecyclerView.ensureDivider();
            } else {
                tilesRecyclerView.resetDivider();
            }
        }


    }

    @Override
    public void recycle(View rootView) {
        TilesRecyclerView tilesRecyclerView = (TilesRecyclerView) rootView.findViewById(R.id.tiles);
        DeviceTilesAdapter deviceTilesAdapter = (DeviceTilesAdapter) tilesRecyclerView.getAdapter();
        deviceTilesAdapter.clear();

        TilesScrollListener tilesScrollListener = (TilesScrollListener) deviceTilesAdapter.getListener();
        // Setting -1 and null leaves the listener with no model, so every handler returns early if
        // a tile event, scroll or sort click still reaches it; the sort control keeps this
        // listener as its click listener.
        tilesScrollListener.setDataSource(-1, null);
        // applyWidgetData adds a new scroll listener on each bind, so without this removal the
        // view would keep collecting old listeners.
        tilesRecyclerView.removeOnScrollListener(tilesScrollListener);
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme theme, Widget widget) {
        TilesRecyclerView tilesRecyclerView = (TilesRecyclerView) view.findViewById(R.id.tiles);
        DeviceTilesAdapter deviceTilesAdapter = (DeviceTilesAdapter) tilesRecyclerView.getAdapter();
        // Of the theme, the adapter receives only its name.
        deviceTilesAdapter.setThemeName(theme.getName());

        // Stored for the divider choice in onWidgetBound, which uses whatever values were stored
        // last.
        this.activeBackgroundColor = theme.getProjectActiveBackgroundColor();
        this.widgetBackgroundColor = theme.getWidgetBackgroundColor();
        this.light = theme.isLight();
    }

    /**
     * Holds the project id, the widget model and the dashboard callback. Every handler first
     * checks the model, so it does nothing while no data source is set. Tile positions come from
     * each tile view's Integer tag and index the model's tile list.
     */
    private static final class TilesScrollListener extends RecyclerView.OnScrollListener implements DeviceTilesAdapter.TileActionListener, View.OnClickListener {

        private int projectId;
        private DeviceTiles deviceTiles;
        private WidgetCallback callback;

        /**
         * Called with real data by onWidgetBound and with -1 and null by recycle.
         */
        void setDataSource(int projectId, DeviceTiles deviceTiles) {
            this.projectId = projectId;
            this.deviceTiles = deviceTiles;
        }

        void setCallback(WidgetCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSelectedChanged(DimmerTileLayout dimmerTileLayout, boolean dimmerSelected) {
            // Only a dimmer turning selected acts; deselection, a missing model or a missing
            // callback return at once.
            if (deviceTiles == null || callback == null || !dimmerSelected) {
                return;
            }
            // The tag holds the adapter position; a tag that is not an Integer, or a position
            // outside the tile list, is ignored.
            Object tag = dimmerTileLayout.getTag();
            if (tag instanceof Integer) {
                int adapterPosition = (int) tag;
                ArrayList<Tile> tiles = deviceTiles.getTiles();
                if (adapterPosition < 0 || adapterPosition >= tiles.size()) {
                    return;
                }
                Tile tile = tiles.get(adapterPosition);

                // A tile whose template is not a DimmerTileTemplate gets no action.
                TileTemplate tileTemplate = deviceTiles.getTemplateById(tile.getTemplateId());
                if (tileTemplate instanceof DimmerTileTemplate) {
                    DimmerTileTemplate dimmerTileTemplate = (DimmerTileTemplate) tileTemplate;
                    switch (dimmerTileTemplate.getInteraction()) {
                        case BUTTON: {
                            SplitPin splitPin = tile.getSplitPin();
                            if (splitPin != null) {
                                // An unparsable value counts as min.
                                float currentValue = NumberParser.parseFloat(splitPin.getValue(), splitPin.getMin());
                                //check if equals max value
                                int direction = Float.compare(splitPin.getMin(), splitPin.getMax()) > 0 ? -1 : 1;
                                // BUTTON toggles between the ends. direction is -1 when min is
                                // above max, so the comparisons run along the range. With min 0
                                // and max 255: 255 becomes 0, 100 becomes 255, and -5 (past min)
                                // becomes 0. With min 255 and max 0: 0 becomes 255 and 100 becomes
                                // 0.
                                if (direction * Float.compare(currentValue, splitPin.getMax()) >= 0) {
                                    // String.valueOf on a float keeps a decimal part, so 0 is
                                    // stored as "0.0".
                                    splitPin.setValue(String.valueOf(splitPin.getMin()));
                                } else if (direction * Float.compare(currentValue, splitPin.getMin()) >= 0) {
                                    splitPin.setValue(String.valueOf(splitPin.getMax()));
                                } else {
                                    splitPin.setValue(String.valueOf(splitPin.getMin()));
                                }
                                // The pin's stored value changes even when isNotEmpty fails; only
                                // the write to the device is skipped.
                                if (SplitPin.isNotEmpty(splitPin)) {
                                    callback.sendAction(new WriteValueAction(projectId, tile.getDeviceId(), deviceTiles, splitPin, splitPin.getValue()));
                                }
                            }
                            break;
                        }
                        case STEP: {
                            SplitPin splitPin = tile.getSplitPin();
                            if (splitPin != null) {
                                float max = splitPin.getMax();
                                float min = splitPin.getMin();
                                // Falls back to the declared min, taken before the swap below.
                                float currentValue = NumberParser.parseFloat(splitPin.getValue(), splitPin.getMin());

                                // The step is added before the bounds are ordered, so a negative
                                // step moves the value down.
                                float newValue = currentValue + dimmerTileTemplate.getStep();
                                // With min above max the two are swapped, so the wrap checks below
                                // always treat the smaller end as min.
                                if (Float.compare(min, max) > 0) {
                                    //swap to get min<=max
                                    float temp = max;
                                    max = min;
                                    min = temp;
                                }
                                // Wraps around: with range 0..100 and step 10, 95 gives 105 and
                                // wraps to 0; with step -10, 0 gives -10 and wraps to 100.
                                if (Float.compare(newValue, max) > 0) {
                                    //if greater than max, set min
                                    newValue = min;
                                }
                                if (Float.compare(newValue, min) < 0) {
                                    newValue = max;
                                }
                                // The float text keeps a decimal part, for example "10.0".
                                String val = String.valueOf(newValue);
                                splitPin.setValue(val);
                                if (SplitPin.isNotEmpty(splitPin)) {
                                    callback.sendAction(new WriteValueAction(projectId, tile.getDeviceId(), deviceTiles, splitPin, splitPin.getValue()));
                                }
                            }
                            break;
                        }
                        default : {
                            if (callback != null) {
                                // Any other interaction sends the tile itself as the widget
                                // action.
                                callback.onWidgetAction(deviceTiles.getId(), tile);
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onSelectedChanged(ButtonTileLayout buttonTileLayout, boolean isSelected) {
            // Unlike the dimmer handler, both selecting and deselecting write a value.
            if (deviceTiles == null || callback == null) {
                return;
            }

            Object tag = buttonTileLayout.getTag();
            if (tag instanceof Integer) {
                int adapterPosition = (int) tag;
                ArrayList<Tile> tiles = deviceTiles.getTiles();
                if (adapterPosition < 0 || adapterPosition >= tiles.size()) {
                    return;
                }
                Tile tile = tiles.get(adapterPosition);


                SplitPin splitPin = tile.getSplitPin();
                if (splitPin != null) {
                    float newValue;
                    // Selected writes the pin's max and deselected its min; reversed ranges are
                    // not swapped here.
                    if (isSelected) {
                        newValue = splitPin.getMax();
                    } else {
                        newValue = splitPin.getMin();
                    }
                    String val;
                    // Whole values are written without a decimal part: 1.0 becomes "1", while 0.5
                    // stays "0.5".
                    if (ValueFormatter.isWholeNumber(newValue)) {
                        val = String.valueOf((int) newValue);
                    } else {
                        val = String.valueOf(newValue);
                    }
                    splitPin.setValue(val);
                    // As with dimmers, the pin keeps the new value even when nothing is sent.
                    if (SplitPin.isNotEmpty(splitPin)) {
                        callback.sendAction(new WriteValueAction(projectId, tile.getDeviceId(), deviceTiles, splitPin, splitPin.getValue()));
                    }
                }
            }
        }

        @Override
        public void onTemplateSelected(TileTemplate tileTemplate) {
            if (deviceTiles == null) {
                return;
            }

            // Template and tile selections are forwarded under the widget's id; without a callback
            // they are dropped.
            if (callback != null) {
                callback.onWidgetAction(deviceTiles.getId(), tileTemplate);
            }
        }

        @Override
        public void onTileSelected(Tile tile) {
            if (deviceTiles == null) {
                return;
            }

            if (callback != null) {
                callback.onWidgetAction(deviceTiles.getId(), tile);
            }
        }

        @Override
        public void onTilesSwapped(int firstPosition, int secondPosition) {
            if (deviceTiles == null) {
                return;
            }
            ArrayList<Tile> tiles = deviceTiles.getTiles();
            // Swaps the same positions in the tile list and in the model's device ids so both
            // orders stay aligned; a position at or past the end leaves both unchanged.
            if (firstPosition < tiles.size() && secondPosition < tiles.size()) {
                Collections.swap(tiles, firstPosition, secondPosition);
                deviceTiles.swapDeviceIds(firstPosition, secondPosition);
            }
        }

        @Override
        public void onClick(View v) {
            // The sort control: the view id is sent as the tag, as the enhanced graph's buttons do.
            if (deviceTiles != null && callback != null) {
                callback.onWidgetAction(deviceTiles.getId(), new ActionTag(v.getId()));
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on each scroll step and overwrites the cache, so it always holds the latest
            // position.
            if (deviceTiles == null) {
                return;
            }

            GridLayoutManager linearLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            View view = recyclerView.getChildAt(0);
            // Offset of the first child's top below the top padding, or 0 with no children; for
            // example, top -30 with padding 2 gives -32.
            int top = (view == null) ? 0 : view.getTop() - recyclerView.getPaddingTop();
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            // Cached under the same project id and widget id that onPostBind looks up, with
            // position as width and offset as height.
            AppCache.getInstance().putDimensions(projectId, deviceTiles.getId(), position, top);
        }
    }

    /**
     * listener/wrapper for view click callback
     * will send click call to View of view holder parent
     */
    private static final class ParentClickListener implements View.OnClickListener {

        /**
         * Receives the grandparent of each clicked view instead of the view itself.
         */
        private final View.OnClickListener delegate;

        ParentClickListener(View.OnClickListener clickListener) {
            this.delegate = clickListener;
        }

        @Override
        public void onClick(View v) {
            //forward the click to the grandparent of the clicked view
            View parentView = (View) v.getParent().getParent();
            // The clicked view must have a parent whose parent is a View; otherwise the cast or
            // the call fails.
            delegate.onClick(parentView);
        }
    }
}
