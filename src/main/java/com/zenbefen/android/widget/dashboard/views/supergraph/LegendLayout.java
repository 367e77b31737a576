/*
 * A horizontal legend with one clickable view per graph data stream, kept in step with a
 * SparseArray of LegendItem state keyed by position. setDataStreams reconciles the views with a
 * new stream list. It refreshes existing positions, then either drops trailing items or creates
 * new ones through the subclass hooks createItem and createLegendView, and it sizes each view with
 * a flex-grow weight derived from title lengths. Item key, child index and view tag are expected
 * to match, so items and children are only added or removed here. Tapping a live item toggles its
 * visibility, dims it and notifies the listener.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public abstract class LegendLayout extends FlexboxLayout {

    /**
     * Keyed by item position, which matches the child view index and the view's tag.
     */
    private final SparseArray<LegendItem> items = new SparseArray<>();

    private String themeName;
    protected TextStyle textStyle;
    protected ThemePalette colorScheme;

    //------------- temp variables
    private int minTitleLength = 0;
    /**
     * Both are recomputed at the start of each setDataStreams and read by computeFlexGrow.
     */
    private int titleLengthRatio = 1;

    private LegendClickListener legendClickListener;

    /**
     * The view tag holds the item index set when the view was created. Untagged views and items
     * that are not live ignore taps. Hidden items drop to half alpha, and the listener receives
     * the new visibility flag.
     */
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object index = v.getTag();
            if (index == null) {
                return;
            }
            int itemIndex = (int) index;
            LegendItem item = items.get(itemIndex);
            if (!item.live) {
                return;
            }
            item.visible = !item.visible;
            v.setAlpha(item.visible ? 1 : 0.5F);

            if (legendClickListener == null) {
                return;
            }
            legendClickListener.onLegendClick(LegendLayout.this, itemIndex, item.visible);
        }
    };

    public LegendLayout(Context context) {
        super(context);
        initLayout();
    }

    public LegendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public LegendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        setAlignItems(3);
        setFlexWrap(0);
        setFlexDirection(0);

        int padding = (int) ThemeHelper.dpToPx(8, getContext());
        setPaddingRelative(padding, 0, padding, 0);
    }

    /**
     * Any alignment other than MIDDLE or RIGHT falls to the default justification.
     */
    public void setLegendsAlignment(com.zenbefen.android.model.enums.TextAlignment alignment) {
        switch (alignment) {
            case MIDDLE:
                setJustifyContent(2);
                break;
            case RIGHT:
                setJustifyContent(1);
                break;
            default:
                setJustifyContent(0);
                break;
        }
    }

    public LegendClickListener getOnLegendClickListener() {
        return legendClickListener;
    }

    public void setOnLegendClickListener(LegendClickListener listener) {
        this.legendClickListener = listener;
    }

    /**
     * Copies the theme's legend text style and palette for subclasses. It stores the theme name so
     * setDataStreams can look the theme up when it creates new views, and it restyles every
     * existing child through applyThemeToView.
     */
    public void setTheme(AppTheme theme) {
        themeName = theme.getName();
        textStyle = new TextStyle(theme.getTextStyle(theme.widget.superGraph.getLegendTextStyle()));
        colorScheme = new ThemePalette(theme);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            applyThemeToView(view, theme);
        }
        postInvalidate();
    }

    /**
     * Refreshes the first length items and child views in place from the matching streams. Callers
     * pass a length no larger than both the item count and the list size. visible always follows
     * the stream, while live follows it only when updateLive is set. Streams whose split pin is
     * empty are hidden with GONE. The others get the recomputed flex grow and drop to half alpha
     * if hidden or not live.
     */
    private void updateItems(@NonNull List<GraphDataStream> dataStreams, boolean updateLive, int length) {
        for (int i = 0; i < length; i++) {
            LegendItem item = items.get(i);

            GraphDataStream dataStream = dataStreams.get(i);
            item.visible = dataStream.isVisible();

            if (updateLive) {
                item.live = dataStream.isLiveSupported();
            }

            View view = getChildAt(i);
            if (view != null) {
                bindLegendView(view, dataStream, item);
                FlexboxLayout.LayoutParams paramsFlex = (FlexboxLayout.LayoutParams) view.getLayoutParams();
                paramsFlex.setFlexGrow(computeFlexGrow(item));
                if (SplitPin.isEmpty(dataStream.getSplitPin())) {
                    view.setVisibility(GONE);
                } else {
                    view.setLayoutParams(paramsFlex);
                    view.setAlpha(item.visible && item.live ? 1 : 0.5F);
                    view.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Weights an entry by its title length relative to the shortest title. With titles "Temp" and
     * "Humidity", minTitleLength is 4 and titleLengthRatio is 2, so "Temp" gets 0 and does not
     * stretch, and "Humidity" gets 8 / 4 = 2. An empty title, or a shortest length of 0, gives 1.
     */
    private float computeFlexGrow(LegendItem item) {
        if (minTitleLength == 0 || TextUtils.isEmpty(item.title)) {
            return 1;
        }
        if (item.title.length() == minTitleLength) {
            return titleLengthRatio > 1 ? 0 : 1;
        }
        return (item.title.length() * 1f / minTitleLength);
    }

    public void clearLegends() {
        items.clear();
        removeAllViews();
    }

    public void setDataStreams(@NonNull List<GraphDataStream> dataStreams, boolean force, boolean updateLive) {

        // Shortest title length, capped at 100; a null title counts as 12 characters.
        minTitleLength = 100;
        for (GraphDataStream dataStream : dataStreams) {
            String title = dataStream.getTitle();
            if (title != null) {
                minTitleLength = Math.min(title.length(), minTitleLength);
            } else {
                minTitleLength = Math.min(12, minTitleLength);
            }
        }
        // Integer division; after the loop it holds the ratio for the last stream with a non-null
        // title. The loop is skipped when the shortest title is empty, which keeps the division
        // away from zero.
        titleLengthRatio = 1;
        if (minTitleLength > 0) {
            for (GraphDataStream dataStream : dataStreams) {
                String title = dataStream.getTitle();
                if (title != null) {
                    titleLengthRatio = title.length() / minTitleLength;
                }
            }
        }

        Context context = getContext();

        int sizeBefore = this.items.size();
        int size = dataStreams.size();

        // we have to remove extra legend items
        if (size < sizeBefore) {
            // --- updating items visibility, liveness
            updateItems(dataStreams, updateLive, size);
            // --- removing extra items
            for (int i = size; i < sizeBefore; i++) {
                // Children shift left after each removal, so index size is removed repeatedly:
                // going from 5 streams to 3 removes child 3 twice. The child-count check covers
                // having fewer children than items.
                items.remove(i);
                if (getChildCount() > size) {
                    removeViewAt(size);
                }
            }
        } else if (size > sizeBefore) {
            // --- updating items visibility
            updateItems(dataStreams, updateLive, sizeBefore);
            // --- adding new items
            AppTheme appTheme = ThemeManager.getInstance().getTheme(themeName);
            // Each new position gets a subclass-built view, using the theme looked up by the
            // stored name. The view is tagged with its index for the click listener and hidden
            // when its stream has no split pin.
            for (int i = sizeBefore; i < size; i++) {
                GraphDataStream dataStream = dataStreams.get(i);

                LegendItem item = createItem(dataStream);
                if (updateLive) {
                    item.live = dataStream.isLiveSupported();
                }
                this.items.put(i, item);

                View view = createLegendView(context, appTheme, dataStream, item, i);

                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams
                        (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setFlexGrow(computeFlexGrow(item));

                addView(view, params);

                if (SplitPin.isEmpty(dataStream.getSplitPin())) {
                    view.setVisibility(GONE);
                }

                view.setAlpha(item.visible && item.live ? 1 : 0.5F);
                view.setTag(i);
                view.setOnClickListener(itemClickListener);
            }
            SystemHelper.requestLayoutSafely(this);
        } else {
            // Same count: the existing views are only refreshed in place.
            updateItems(dataStreams, updateLive, sizeBefore);
        }
    }

    public View getLegendView(int index) {
        return getChildAt(index);
    }

    /**
     * Requires an item and a child at id. The alpha here follows only the visible flag, while
     * setDataStreams dims an item when either flag is false.
     */
    public void setItemVisible(int id, boolean visible) {
        LegendItem item = items.get(id);
        item.visible = visible;

        View view = getChildAt(id);
        view.setAlpha(visible ? 1 : 0.5F);
    }

    /**
     * As with setItemVisible, the alpha follows only the live flag.
     */
    public void setItemLive(int id, boolean live) {
        LegendItem item = items.get(id);
        item.live = live;

        View view = getChildAt(id);
        view.setAlpha(live ? 1 : 0.5F);
    }

    public boolean isItemLive(int id) {
        LegendItem item = items.get(id);
        return item.live;
    }

    /**
     * Builds the default item state from the stream. live stays true unless the caller passes
     * updateLive.
     */
    protected LegendItem createItem(GraphDataStream dataStream) {
        LegendItem item = new LegendItem(dataStream.getTitle(),
                dataStream.getGraphType().getIconResId(), dataStream.getColor());
        item.visible = dataStream.isVisible();
        return item;
    }

    protected abstract View createLegendView(Context context, AppTheme appTheme, GraphDataStream dataStream,
                                             LegendItem item, int idx);

    //----------------- interface ----------------------------------------------------------------

    public interface LegendClickListener {
        /**
         * added carries the item's visibility after the tap.
         */
        void onLegendClick(LegendLayout legendLayout, int id, boolean added);
    }

    protected abstract void bindLegendView(View view, GraphDataStream dataStream, LegendItem item);

    protected abstract void applyThemeToView(View view, AppTheme appTheme);

    /**
     * Icon bounds are 1.5 times size on each side, so size 16 gives 24 by 24. A palette color is
     * tinted into a size-by-size bitmap using the colors ColorUtils.getPaletteColors returns, and
     * the decoded source bitmap is then recycled. Any other color is applied as an SRC_ATOP color
     * filter on a mutated drawable, so the state shared with other drawables of that resource is
     * left unchanged.
     */
    protected static Drawable createLegendIcon(@NonNull Context context, @DrawableRes int drawableResId,
                                               @NonNull GraphDataStream dataStream, int size,
                                               ThemePalette palette) {

        int color = dataStream.getColor();
        int iconSize = size * 3 / 2;
        if (ColorUtils.isPaletteColor(color) && palette != null) {
            Resources resources = context.getResources();
            Bitmap initial = BitmapFactory.decodeResource(resources, drawableResId);
            Bitmap bitmap = ColorUtils.tintBitmap(initial, size, size,
                    ColorUtils.getPaletteColors(color, palette));
            initial.recycle();

            Drawable drawable = new BitmapDrawable(resources, bitmap);
            drawable.setBounds(0, 0, iconSize, iconSize);
            return drawable;
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, drawableResId).mutate();
            drawable.setBounds(0, 0, iconSize, iconSize);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }
    }

    protected LegendItem getItem(int id) {
        return items.get(id);
    }

    /**
     * Per-position legend state. An entry shows at full alpha only when it is both visible and
     * live.
     */
    static class LegendItem {
        String title;
        int color;
        @DrawableRes
        int iconResId;
        boolean visible = true;
        boolean live = true;

        LegendItem(String title, @DrawableRes int iconResId, int color) {
            this.title = title;
            this.iconResId = iconResId;
            this.color = color;
        }
    }
}
