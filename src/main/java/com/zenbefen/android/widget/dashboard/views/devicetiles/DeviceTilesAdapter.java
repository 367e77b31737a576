/*
 * Feeds a RecyclerView with either a project's device tiles or the widget's tile templates,
 * depending on showTiles. setData loads the model and derives layout parameters from its column
 * count. If those parameters change, every view is rebuilt; otherwise tile changes are applied
 * with a DiffUtil pass. In tile mode the list can end with an add-device cell. In template mode a
 * settings header sits at position 0, so each template index is its position minus one. Both modes
 * pad with filler cells up to columns times rows. Clicks, long clicks, drags and dimmer selection
 * are routed back through one TileActionListener.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.PageTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.swipe.DragStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceTilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragStateListener {

    /**
     * View type ids returned by getItemViewType and dispatched on in onCreateViewHolder; VT_OTHER
     * marks empty filler cells.
     */
    private static final int VT_TILE_BUTTON = 2;
    private static final int VT_TILE_DIMMER = 3;
    private static final int VT_TILE_PAGE = 1;
    private static final int VT_TEMPLATE = 0;
    private static final int VT_TEMPLATE_SETTINGS = 4;
    private static final int VT_ADD_DEVICE = 5;
    private static final int VT_OTHER = 6;

    /**
     * Receives tile and template selections, swaps and dimmer selection changes; it is also passed
     * to button holders as their selection listener.
     */
    private final TileActionListener listener;
    /**
     * Optional external listener for the add-device and settings cells, reached through
     * forwardClickListener so it can be set after holders exist.
     */
    private View.OnClickListener clickListener;

    private final DiffCallback diffCallback = new DiffCallback();
    /**
     * Device names keyed by device id, rebuilt on each setData; a tile whose id is missing shows
     * "New Device".
     */
    private final SparseArray<String> deviceNames = new SparseArray<>();
    /**
     * Icon names only for devices with a user icon; other devices look up null.
     */
    private final SparseArray<String> deviceIcons = new SparseArray<>();

    private ArrayList<Tile> tiles = new ArrayList<>();
    /**
     * Long press acts only in tile mode and always returns true, so the event is consumed even
     * when the tag is out of range.
     */
    private final View.OnLongClickListener tileLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tag holds the adapter position, set in onBindViewHolder; the unboxing cast fails
            // if no Integer tag is set.
            int position = (Integer) v.getTag();
            if (showTiles && position >= 0 && position < tiles.size()) {
                listener.onTileSelected(tiles.get(position));
            }
            return true;
        }
    };
    private ArrayList<TileTemplate> templates = new ArrayList<>();
    private final View.OnClickListener templateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Template name cells are tagged with the raw adapter position, so subtracting one
            // skips the settings header; position 3 selects templates.get(2).
            int position = (Integer) v.getTag() - 1; // -1 for a header
            if (position >= 0 && position < templates.size()) {
                listener.onTemplateSelected(templates.get(position));
            }
        }
    };
    private final View.OnClickListener tileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tile holders are tagged with a tile index in tile mode and with an already
            // header-adjusted template index in template mode, so no offset is applied here.
            int position = (Integer) v.getTag();
            if (showTiles) {
                if (position >= 0 && position < tiles.size()) {
                    listener.onTileSelected(tiles.get(position));
                }
            } else {
                if (position >= 0 && position < templates.size()) {
                    listener.onTemplateSelected(templates.get(position));
                }
            }
        }
    };
    /**
     * True shows tiles, false shows templates behind a settings header; it changes the meaning of
     * every position.
     */
    private boolean showTiles;
    private boolean showAddDevice;
    private Project project;
    /**
     * Width class derived from the column count in setData: 2 for up to 3 columns, 1 for 4 or 5, 0
     * for 6 or more.
     */
    private int columnsClass = 2;
    private boolean square;
    /**
     * Initialised from the theme current at construction; setThemeName replaces it and rebinds all
     * cells.
     */
    private String themeName = ThemeManager.getInstance().getCurrentTheme().getName();
    private final View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };
    /**
     * Span passed to the holders, set in setData from tileSpanFor; the initial 3 is never produced
     * by tileSpanFor, so the first setData always rebuilds all views.
     */
    private int tileSpan = 3;
    private TextAlignment alignment = TextAlignment.LEFT;
    private boolean disableWhenOffline = false;

    /**
     * Forwards dimmer selection changes and, when a tile becomes selected, rebinds the cell whose
     * layout tag holds its position.
     */
    private DimmerTileLayout.OnSelectedChangedListener dimmerListener = new DimmerTileLayout.OnSelectedChangedListener() {
        @Override
        public void onSelectedChanged(DimmerTileLayout layout, boolean selected) {
            if (listener != null) {
                listener.onSelectedChanged(layout, selected);
            }

            if (selected) {
                Object tag = layout.getTag();
                if (tag instanceof Integer) {
                    notifyItemChanged((Integer) tag);
                }
            }
        }
    };
    /**
     * Minimum item count used to pad the grid with filler cells; 0 disables padding.
     */
    private int maxItems = 0;
    /**
     * Widget background color from the model, painted on settings, add-device and filler cells.
     */
    private int backgroundColor = Color.GRAY;

    public DeviceTilesAdapter(TileActionListener listener) {
        this.listener = listener;
    }

    public TileActionListener getListener() {
        return listener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
        notifyDataSetChanged();
    }

    /**
     * Shows or hides tiles list. If false it will show list of templates
     *
     * @param showTiles shows tiles or templates
     */
    public void setShowTiles(boolean showTiles) {
        // Returns early only when tiles are already shown and stay shown; every other call,
        // including false to false, triggers a full rebind.
        if (this.showTiles && showTiles) return;
        this.showTiles = showTiles;

        notifyDataSetChanged();
    }

    public void setShowAddDevice(boolean showAddDevice) {
        // Same early-return rule as setShowTiles, applied to the trailing add-device cell.
        if (this.showAddDevice && showAddDevice) return;
        this.showAddDevice = showAddDevice;

        notifyDataSetChanged();
    }

    public void clear() {
        project = null;
        tiles.clear();
        templates.clear();

        // Drops any snapshot left in the diff callback so a later diff can't compare against stale
        // tiles.
        diffCallback.clearLists();

        notifyDataSetChanged();
    }

    /**
     * Records which device is being dragged, so the next diff treats that tile's content as
     * unchanged and rebinds the others.
     */
    @Override
    public void onDragStateChanged(int position) {
        if (showTiles) {
            // A position of -1 or past the end resets the id to -1, which matches no device.
            if (position != -1 && tiles.size() > position) {
                diffCallback.setChangedDeviceId(tiles.get(position).getDeviceId());
            } else {
                diffCallback.setChangedDeviceId(-1);
            }
        }
    }

    /**
     * Requires non-null project and model; templates, alignment, offline flag and device lookups
     * are always replaced before the tile list is touched.
     */
    public void setData(Project project, DeviceTiles model) {
        this.project = project;
        templates.clear();
        templates.addAll(model.getTemplates());

        alignment = model.getAlignment();
        disableWhenOffline = model.isDisableWhenOffline();

        deviceNames.clear();
        deviceIcons.clear();
        for (Device device : project.getDevices()) {
            deviceNames.put(device.getId(), device.getName());
            if (device.isUserIcon()) {
                deviceIcons.put(device.getId(), device.getIconName());
            }
        }

        // Example with 5 columns: the grid is square, the width class is 1 and the span is 2. With
        // 2 columns it is not square, the class is 2 and the span is 1.
        int columns = model.getColumns();
        boolean newSquare = columns >= 3;
        int newColumnsClass;
        if (columns <= 3) {
            newColumnsClass = 2;
        } else if (columns <= 5) {
            newColumnsClass = 1;
        } else {
            newColumnsClass = 0;
        }

        int newTileSpan = tileSpanFor(columns);

        int rows = model.getRows();
        // Padding applies only for two or more rows; 4 columns by 3 rows gives 12 cells, and a
        // single row gives 0.
        maxItems = (rows <= 1) ? 0 : columns * rows;

        backgroundColor = model.getColor();

        // When square, width class or span change, existing holders were created for the old
        // geometry, so the list is replaced and every view is rebuilt.
        ArrayList<Tile> tiles = model.getTiles();

        // we need to recreate all views.
        if (square != newSquare || columnsClass != newColumnsClass || tileSpan != newTileSpan) {
            this.square = newSquare;
            this.columnsClass = newColumnsClass;
            this.tileSpan = newTileSpan;

            this.tiles.clear();
            this.tiles.addAll(tiles);

            notifyDataSetChanged();
        } else {
            // In template mode the tiles are stored without animation, since tile rows are not on
            // screen.
            if (showTiles) {
                // An empty new list skips the diff and clears everything at once.
                if (tiles.isEmpty()) {
                    this.tiles.clear();
                    notifyDataSetChanged();
                } else {
                    // The callback copies both lists before this.tiles is overwritten, so the diff
                    // compares the old snapshot with the new one.
                    diffCallback.updateLists(tiles, this.tiles);

                    //apply changes
                    this.tiles.clear();
                    this.tiles.addAll(tiles);
                    // The diff runs on the calling thread and its moves, inserts and removals are
                    // dispatched to this adapter after this.tiles already holds the new list.
                    final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
                    diffResult.dispatchUpdatesTo(this);

                    // Clearing the snapshot after dispatch keeps the callback from holding tile
                    // references between updates.
                    diffCallback.clearLists();
                }
            } else {
                this.tiles.clear();
                this.tiles.addAll(tiles);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder;
        // Each branch inflates the layout for its view type and attaches the listener that matches
        // how its tag is read.
        if (viewType == VT_TILE_PAGE) {
            View view = inflater.inflate(AppResources.LayoutResources.devicetiles_tile_page, parent, false);
            view.setOnClickListener(tileClickListener);

            holder = new DeviceTileHolder(view);
        } else if (viewType == VT_TILE_BUTTON) {
            View view = inflater.inflate(AppResources.LayoutResources.devicetiles_tile_button, parent, false);
            view.setOnClickListener(tileClickListener);
            view.setOnLongClickListener(tileLongClickListener);

            // Button holders report selection straight to the action listener; dimmer holders go
            // through dimmerListener, which also rebinds the selected cell.
            holder = new ButtonTileViewHolder(view, listener);
        } else if (viewType == VT_TILE_DIMMER) {
            View view = inflater.inflate(AppResources.LayoutResources.devicetiles_tile_dimmer, parent, false);
            view.setOnClickListener(tileClickListener);
            view.setOnLongClickListener(tileLongClickListener);

            holder = new DimmerTileViewHolder(view, dimmerListener);
        } else if (viewType == VT_TEMPLATE) {
            View view = inflater.inflate(AppResources.LayoutResources.devicetiles_template, parent, false);
            view.setOnClickListener(templateClickListener);

            holder = new TemplateNameHolder(view);
        } else if (viewType == VT_ADD_DEVICE) {
            AddTileViewHolder addTileHolder = new AddTileViewHolder(inflater.inflate(AppResources.LayoutResources.devicetiles_add_device, parent, false));
            addTileHolder.itemView.setOnClickListener(forwardClickListener);

            holder = addTileHolder;
        } else if (viewType == VT_TEMPLATE_SETTINGS) {
            TileSettingsHolder tileSettingsHolder = new TileSettingsHolder(inflater.inflate(AppResources.LayoutResources.devicetiles_settings, parent, false));
            tileSettingsHolder.itemView.setOnClickListener(forwardClickListener);

            holder = tileSettingsHolder;
        } else {
            // VT_OTHER cells are bare TileLayouts used as filler up to maxItems.
            holder = new TileLayoutViewHolder(new TileLayout(parent.getContext()));
        }

        // Any holder whose view is a TileLayout takes the current square setting here and again on
        // every bind.
        if (holder.itemView instanceof TileLayout) {
            ((TileLayout) holder.itemView).setSquare(square);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Square is reapplied on bind because setData may change it without rebuilding holders.
        if (holder.itemView instanceof TileLayout) {
            ((TileLayout) holder.itemView).setSquare(square);
        }

        if (holder instanceof DeviceTileHolder) {
            DeviceTileHolder pageHolder = (DeviceTileHolder) holder;

            if (showTiles) {
                Tile tile = tiles.get(position);
                // The template may be missing or of another mode; then the bind call is skipped
                // and only the tag is updated.
                TileTemplate template = findTemplateById(tile.getTemplateId());
                if (template instanceof PageTileTemplate) {
                    pageHolder.bindTile(project, tile, (PageTileTemplate) template, themeName, columnsClass, alignment, tileSpan, disableWhenOffline,
                            deviceNames.get(tile.getDeviceId(), "New Device"));
                }
                pageHolder.itemView.setTag(position);
            } else {
                // In template mode position 0 is the settings header, so position 1 binds
                // templates.get(0), and that template index becomes the tag.
                int positionDecreased = position - 1;//-1 cause of header
                TileTemplate template = templates.get(positionDecreased);
                if (template instanceof PageTileTemplate) {
                    pageHolder.bindTemplate((PageTileTemplate) template, themeName, columnsClass, alignment, tileSpan);
                }
                pageHolder.itemView.setTag(positionDecreased);
            }
        } else if (holder instanceof DimmerTileViewHolder) {
            DimmerTileViewHolder dimmerHolder = ((DimmerTileViewHolder) holder);

            if (showTiles) {
                Tile tile = tiles.get(position);
                TileTemplate template = findTemplateById(tile.getTemplateId());
                if (template instanceof DimmerTileTemplate) {
                    dimmerHolder.bind(project, tile, (DimmerTileTemplate) template, themeName, columnsClass, alignment, tileSpan, disableWhenOffline,
                            deviceNames.get(tile.getDeviceId(), "New Device"),
                            deviceIcons.get(tile.getDeviceId()));
                }
                dimmerHolder.itemView.setTag(position);
            } else {
                int positionDecreased = position - 1;//-1 cause of header
                TileTemplate template = templates.get(positionDecreased);
                if (template instanceof DimmerTileTemplate) {
                    dimmerHolder.bindTemplate((DimmerTileTemplate) template, themeName, columnsClass, alignment, tileSpan);
                }
                dimmerHolder.itemView.setTag(positionDecreased);
            }
        } else if (holder instanceof ButtonTileViewHolder) {
            ButtonTileViewHolder buttonHolder = ((ButtonTileViewHolder) holder);

            if (showTiles) {
                Tile tile = tiles.get(position);
                TileTemplate template = findTemplateById(tile.getTemplateId());
                if (template instanceof ButtonTileTemplate) {
                    buttonHolder.bind(tile, (ButtonTileTemplate) template, themeName, columnsClass, alignment, tileSpan, disableWhenOffline,
                            deviceNames.get(tile.getDeviceId(), "New Device"),
                            deviceIcons.get(tile.getDeviceId()));
                }
                buttonHolder.itemView.setTag(position);
            } else {
                int positionDecreased = position - 1;//-1 cause of header
                TileTemplate template = templates.get(positionDecreased);
                if (template instanceof ButtonTileTemplate) {
                    buttonHolder.bindTemplate((ButtonTileTemplate) template, themeName, columnsClass, alignment, tileSpan);
                }
                buttonHolder.itemView.setTag(positionDecreased);
            }
        } else if (holder instanceof TemplateNameHolder) {
            TemplateNameHolder templateHolder = (TemplateNameHolder) holder;
            // Template name cells keep the raw position as tag; templateClickListener removes the
            // header offset.
            TileTemplate item = templates.get(position - 1);// - header
            templateHolder.bindTemplate(item, alignment, themeName);
            templateHolder.itemView.setTag(position);
        } else if (holder instanceof TileSettingsHolder) {
            ((TileSettingsHolder) holder).applyColor(themeName, backgroundColor);
        } else if (holder instanceof AddTileViewHolder) {
            ((AddTileViewHolder) holder).bind(themeName, columnsClass, backgroundColor);
        } else if (holder instanceof TileLayoutViewHolder) {
            // Filler cells only get the widget background color.
            holder.itemView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Linear search by id; returns null when no template matches.
     */
    private TileTemplate findTemplateById(int templateId) {
        for (TileTemplate template : templates) {
            if (template.getId() == templateId) {
                return template;
            }
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (showTiles) {
            // The add-device cell sits right after the last tile; with 3 tiles it is position 3,
            // and later positions are filler.
            if (showAddDevice && position == tiles.size()) {
                return VT_ADD_DEVICE;
            } else if (position >= tiles.size()) {
                //empty view
                return VT_OTHER;
            }

            Tile tile = tiles.get(position);
            TileTemplate template = findTemplateById(tile.getTemplateId());
            // A tile whose template is missing is typed as a page tile.
            if (template == null) {
                return VT_TILE_PAGE;
            }

            switch (template.getMode()) {
                case BUTTON: {
                    return VT_TILE_BUTTON;
                }
                case DIMMER: {
                    return VT_TILE_DIMMER;
                }
                case PAGE:
                default: {
                    return VT_TILE_PAGE;
                }
            }
        } else {
            // Position 0 in template mode is the settings header.
            if (position == 0) {
                return VT_TEMPLATE_SETTINGS;
            }

            position -= 1;// -1 because of settings layout
            if (position >= templates.size()) {
                //empty view
                return VT_OTHER;
            }

            TileTemplate template = templates.get(position);
            switch (template.getMode()) {
                case BUTTON: {
                    return VT_TILE_BUTTON;
                }
                case DIMMER: {
                    return VT_TILE_DIMMER;
                }
                case PAGE:
                default: {
                    return VT_TILE_PAGE;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int viewHoldersCount;
        if (showTiles) {
            viewHoldersCount = tiles.size() + (showAddDevice ? 1 : 0);
        } else {
            viewHoldersCount = templates.size() + 1;// + header
        }

        // Pads to maxItems only when it exceeds the real count; 3 tiles with add-device give 4,
        // raised to 12 for a 4 by 3 grid.
        return maxItems > 0 && maxItems > viewHoldersCount ? maxItems : viewHoldersCount;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the same layout as getItemViewType: device ids for tiles, -2 for add-device,
        // -1 for the settings header, and -200 minus position for filler.
        if (showTiles) {
            if (showAddDevice && position == tiles.size()) {
                return -2;
            } else if (position < tiles.size()) {
                return tiles.get(position).getDeviceId();
            } else {
                // Filler at tile-mode position 5 gets -205; in template mode the header-adjusted
                // position is used, so raw position 4 gets -203.
                return -200 - position;
            }
        } else {
            if (position == 0) {
                return -1;
            }

            position -= 1;//-1 cause of header
            if (position < templates.size()) {
                return templates.get(position).getId();
            } else {
                return -200 - position;
            }
        }
    }

    @Override
    public boolean isSwipeable() {
        // Swiping items away is turned off; only drag moves are handled.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // swiping is not supported
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (showTiles) {
            // The swap applies only when both positions are real tiles, but the listener is still
            // told about the move and the move is still accepted.
            if (fromPosition < tiles.size() && toPosition < tiles.size()) {
                Collections.swap(tiles, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }

            listener.onTilesSwapped(fromPosition, toPosition);

            return true;
        }

        // Template mode rejects every move.
        return false;
    }

    /**
     * Fewer than 5 columns span 1, and 5 or more span 2.
     */
    private static int tileSpanFor(int cols) {
        if (cols < 5) {
            return 1;
        }
        return 2;
    }

    /**
     * Diffs tiles by device id against snapshots held by updateLists; it is valid only between
     * updateLists and clearLists.
     */
    private static final class DiffCallback extends DiffUtil.Callback {

        private final ArrayList<Tile> newTiles = new ArrayList<>();
        private final ArrayList<Tile> oldTiles = new ArrayList<>();

        /**
         * Volatile so a value written from a drag callback is seen by the diff; -1 matches no
         * device.
         */
        private volatile int changedDeviceId = -1;

        void setChangedDeviceId(int deviceId) {
            changedDeviceId = deviceId;
        }

        /**
         * Copies both lists so the diff stays stable while the adapter's own list is replaced.
         */
        void updateLists(List<Tile> newList, List<Tile> oldList) {
            if (!newTiles.isEmpty()) {
                newTiles.clear();
            }
            newTiles.addAll(newList);

            if (!oldTiles.isEmpty()) {
                oldTiles.clear();
            }
            oldTiles.addAll(oldList);
        }

        void clearLists() {
            newTiles.clear();
            oldTiles.clear();
        }

        @Override
        public int getOldListSize() {
            return oldTiles.size();
        }

        @Override
        public int getNewListSize() {
            return newTiles.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Tile oldTile = oldTiles.get(oldItemPosition);
            Tile newTile = newTiles.get(newItemPosition);

            // Tiles count as the same item when they share a device id; duplicate device ids make
            // that match ambiguous.
            return oldTile.getDeviceId() == newTile.getDeviceId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Tile newTile = newTiles.get(newItemPosition);

            // Contents are reported unchanged only for the dragged device's tile; every other
            // matched tile counts as changed and is rebound.
            return newTile.getDeviceId() == changedDeviceId;
        }

    }

    /**
     * One listener for all adapter callbacks, extending the button and dimmer selection listeners
     * so it can be handed straight to those holders.
     */
    public interface TileActionListener extends ButtonTileLayout.TileSelectionListener, DimmerTileLayout.OnSelectedChangedListener {

        void onTileSelected(Tile tile);

        void onTemplateSelected(TileTemplate template);

        void onTilesSwapped(int from, int to);

    }

}
