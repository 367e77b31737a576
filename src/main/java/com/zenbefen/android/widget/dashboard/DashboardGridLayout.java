/*
 * Lays out child views on a uniform grid of columns by rows, where each child's GridLayoutParams
 * give its row, column and spans, and fits a maximum text size for each theme font role to the
 * content height of a cell. Measuring works out the cell step from the padded size, and when the
 * spec grows past any earlier size, fitTextSizes searches for a Paint size whose line spacing
 * fills that height. Results go into a static cache that every instance shares. The fitted sizes
 * go to ThemeFontSizeable descendants and the content height to ContentHeightAware children when
 * measuring, adding children and changing theme. Layout centres the grid, splitting the pixels
 * left over from integer division evenly on both sides.
 */
package com.zenbefen.android.widget.dashboard;

import com.zenbefen.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;

import java.util.HashMap;

public final class DashboardGridLayout extends ViewGroup {

    /**
     * Role order fixes the index used by fontNames, maxTextSizes and fontPaints, and fontIndex
     * must map each role to the same position.
     */
    private static final String[] fontRoles = {
            "primary", "regular", "phenomena"
    };

    /**
     * Null and unknown roles fall back to slot 0, the primary font.
     */
    private static int fontIndex(String role) {
        if (role == null) {
            return 0;
        }
        switch (role) {
            case "phenomena":
                return 2;
            case "regular":
                return 1;
            case "primary":
            default:
                return 0;
        }
    }

    /**
     * Parallel arrays indexed by fontIndex hold the theme's font name (also the cache key prefix),
     * the largest fitted text size in pixels, and a Paint carrying the role's typeface for
     * measuring.
     */
    private final String[] fontNames = new String[3];
    private final float[] maxTextSizes = new float[3];
    private final Paint[] fontPaints = new Paint[3];

    /**
     * Because the cache is static, sizes fitted by one grid are reused by every other grid in the
     * process.
     */
    private static final TextSizeCache textSizeCache = new TextSizeCache();

    /**
     * These amounts are subtracted from a cell height in getContentHeightAvailable: the title
     * margin, the name label's line spacing, and control padding counted for both top and bottom.
     */
    private int titleBottomMargin;
    private int fontSpacing;
    private int controlPaddingTotal;

    /**
     * Largest width and height seen by onMeasure; fonts are refitted only when a new spec exceeds
     * one of them.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    private int columns = 1;
    private int rows = 1;
    /**
     * When the height spec is not EXACTLY, cells are sized by this count, so rows beyond it extend
     * past the given height.
     */
    private int visibleRows = 1;

    /**
     * Set in onLayout; heightStep stays 0 until the first layout, which stops applyTheme from
     * refitting before then.
     */
    private int widthStep;
    private int heightStep = 0;
    /**
     * extraPaddingVertical is half the vertical leftover stored by updateViewLayout, and
     * contentHeight is the last height passed to fitTextSizes.
     */
    private int extraPaddingVertical = 0;
    private int contentHeight = 0;

    public DashboardGridLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Children may draw outside their cells and into the padding.
        setClipChildren(false);
        setClipToPadding(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(false);
        }

        Resources resources = context.getResources();
        titleBottomMargin = resources.getDimensionPixelSize(R.dimen.widget_title_bottom_margin);
        controlPaddingTotal = resources.getDimensionPixelOffset(R.dimen.control_padding) * 2;

        // At construction heightStep is still 0, so this only sets the paints and font names.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    public void applyTheme(AppTheme appTheme) {
        Context context = getContext();
        ThemeManager themeManager = ThemeManager.getInstance();

        // Line spacing of the widget name label, at the tablet-scaled size on tablets, is reserved
        // in every cell above the content.
        TextStyle textLabels = appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle());
        Paint helperPaint = new Paint();
        helperPaint.setTextSize(ThemeHelper.spToPx(
                (SystemHelper.isTablet(context) ? TextStyle.getTabletScaledSize(textLabels) : textLabels.getSize()), context));
        helperPaint.setTypeface(themeManager.loadTypeface(context, textLabels.getFont(appTheme)));
        fontSpacing = (int) helperPaint.getFontSpacing();

        int index = 0;
        for (String fontRole : fontRoles) {
            String fontName = appTheme.getFont(fontRole);
            Typeface typeface = themeManager.loadTypeface(context, fontName);
            // Paints are created once and kept; a theme change only swaps their typeface.
            if (fontPaints[index] == null) {
                fontPaints[index] = new Paint();
            }
            fontPaints[index].setTypeface(typeface);

            fontNames[index] = fontName;
            index++;
        }

        // Refits only after a layout has set heightStep, using the last measured width, and
        // updates children only if some size changed.
        if (heightStep > 0 && fitTextSizes(getContentHeightAvailable(heightStep), getMeasuredWidth())) {
            updateChildTextSizes();
        }
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Zero is rejected because columns divides the width in measuring and layout.
     */
    public void setColumns(int columns) {
        if (columns <= 0) {
            throw new IllegalArgumentException("columns should be >= 0");
        }
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        if (rows <= 0) {
            throw new IllegalArgumentException("rows should be >= 0");
        }
        this.rows = rows;
    }

    public void setVisibleRowsCount(int visibleRowsCount) {
        if (visibleRowsCount <= 0) {
            throw new IllegalArgumentException("visibleRowsCount should be >= 0");
        }
        this.visibleRows = visibleRowsCount;
    }

    /**
     * Returns 0 for a role until a fit has run.
     */
    public float getMaxTextSize(String font) {
        return maxTextSizes[fontIndex(font)];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Example: 1000 px minus 20 px padding over 3 columns gives 326 px cells, with 2 px left
        // for centring.
        int stepWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / columns;
        // Example: an AT_MOST spec of 600 px with 2 visible rows of 4 gives 300 px cells, so the
        // grid grows to 1200 px plus padding.
        int stepHeight = heightMode == MeasureSpec.EXACTLY ?
                (heightSize - getPaddingTop() - getPaddingBottom()) / rows :
                (heightSize - getPaddingTop() - getPaddingBottom()) / visibleRows;

        boolean fontSizeChanged = false;

        if (stepWidth > 0 && stepHeight > 0 && (lastWidth < widthSize || lastHeight < heightSize)) {
            fontSizeChanged = true;
        }

        //You can't lower the value
        if (lastWidth < widthSize || lastHeight < heightSize) {
            lastWidth = widthSize;
            lastHeight = heightSize;
            // Stores the larger size and refits against the content height of one cell, passing
            // the full width; the result decides whether children get new sizes below.
            fontSizeChanged = fitTextSizes(getContentHeightAvailable(stepHeight), widthSize);
        }
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view == null) continue;

            // Children without grid params are neither sized nor measured.
            if (!(view.getLayoutParams() instanceof GridLayoutParams)) {
                continue;
            }
            GridLayoutParams gridLayoutParams = (GridLayoutParams) view.getLayoutParams();

            if (fontSizeChanged && view instanceof ViewGroup) {
                setTextSizeMaxChanged((ViewGroup) view);
            }

            // Span times step gives a fixed pixel size, which getChildMeasureSpec turns into an
            // exact spec.
            gridLayoutParams.width = gridLayoutParams.colSpan * stepWidth;
            gridLayoutParams.height = gridLayoutParams.rowSpan * stepHeight;

            measureChildWithMargins(view, widthMeasureSpec, horizontalPadding,
                    heightMeasureSpec, verticalPadding);
        }
        // With more rows than are visible, the grid reports the full height of all rows; otherwise
        // it takes the given height.
        setMeasuredDimension(widthSize, rows > visibleRows ? rows * stepHeight + getPaddingTop() + getPaddingBottom() : heightSize);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // Margins are ignored, and lp.width and lp.height here are the pixel sizes set in
        // onMeasure.
        GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();

        int widthSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                widthUsed, lp.width);
        int heightSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                heightUsed, lp.height);

        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();

        // Final bounds are divided among all rows, not visibleRows.
        widthStep = width / columns;
        heightStep = height / rows;
        // Example: 998 px over 3 columns gives 332 px steps and 2 px left over, so the grid starts
        // 1 px in.
        int offsetX = (width - widthStep * columns) / 2 + getPaddingLeft();
        int offsetY = (height - heightStep * rows) / 2 + getPaddingTop();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null && view.getLayoutParams() instanceof GridLayoutParams) {
                GridLayoutParams gridLayoutParams = (GridLayoutParams) view.getLayoutParams();
                gridLayoutParams.width = gridLayoutParams.colSpan * widthStep;
                gridLayoutParams.height = gridLayoutParams.rowSpan * heightStep;
                int left = gridLayoutParams.column * widthStep + offsetX;
                int top = gridLayoutParams.row * heightStep + offsetY;
                int right = left + gridLayoutParams.width;
                int bottom = top + gridLayoutParams.height;
                view.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        super.updateViewLayout(view, params);

        // Places one child at once from the steps of the last onLayout, without waiting for a
        // layout pass, and stores half the vertical leftover for getFullPaddingTop.
        extraPaddingVertical = (getHeight() - getPaddingTop() - getPaddingBottom() - heightStep * rows) / 2;
        int offsetX = (getWidth() - getPaddingLeft() - getPaddingRight() - widthStep * columns) / 2 + getPaddingLeft();
        int offsetY = extraPaddingVertical + getPaddingTop();

        if (params instanceof GridLayoutParams) {
            GridLayoutParams gridLayoutParams = (GridLayoutParams) params;
            int left = gridLayoutParams.column * widthStep + offsetX;
            int top = gridLayoutParams.row * heightStep + offsetY;
            int right = left + gridLayoutParams.colSpan * widthStep;
            int bottom = top + gridLayoutParams.rowSpan * heightStep;
            view.layout(left, top, right, bottom);
        }
    }

    public int getWidthStep() {
        return widthStep;
    }

    public int getHeightStep() {
        return heightStep;
    }

    /**
     * Recomputes the step from the current width; with 998 px and no padding, column 2 starts at 1
     * + 2 * 332 = 665.
     */
    public int getColumnOffset(int column) {
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        int stepWidth = width / columns;
        int offsetX = (width - stepWidth * columns) / 2 + getPaddingLeft();
        return offsetX + column * stepWidth;
    }

    public int getRowOffset(int row) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int stepHeight = height / rows;
        int offsetY = (height - stepHeight * rows) / 2 + getPaddingTop();
        return offsetY + row * stepHeight;
    }

    public int getExtraPaddingVertical() {
        return extraPaddingVertical;
    }

    /**
     * Until updateViewLayout has run, extraPaddingVertical is 0 and this is just the top padding.
     */
    public int getFullPaddingTop() {
        return getPaddingTop() + extraPaddingVertical;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new GridLayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new GridLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Throwing instead of returning false means foreign params are rejected rather than
        // converted by generateLayoutParams.
        if (!(p instanceof GridLayoutParams)) {
            throw new IllegalArgumentException(
                    "Invalid LayoutParams supplied to " + this);
        }
        return true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        child.setSaveEnabled(false);

        // Each child gets the current sizes before attaching, so it is correct before the next
        // measure.
        if (child instanceof ViewGroup) {
            setTextSizeMaxChanged((ViewGroup) child);
        }
        // Content height is passed only after a fit has made it positive.
        if (child instanceof ContentHeightAware && contentHeight > 0) {
            ((ContentHeightAware) child).setContentHeight(contentHeight);
        }

        super.addView(child, index, params);
    }

    /**
     * Example: a 200 px step with 16 px of control padding, 20 px spacing and an 8 px margin
     * leaves 156 px for text.
     */
    protected int getContentHeightAvailable(int heightStep) {
        return (heightStep - controlPaddingTotal) - fontSpacing
                - titleBottomMargin;
    }

    private boolean fitTextSizes(int stepHeight, int stepWidth) {
        // Stored first, so children added later get the same content height.
        contentHeight = stepHeight;

        boolean fontSizeChanged = false;
        int index = 0;
        for (Paint paint : fontPaints) {
            if (paint == null) {
                index++;
                continue;
            }
            // Every slot is fitted even after one changes, because |= does not short-circuit.
            fontSizeChanged |= fitTextSize(paint, index, stepHeight, stepWidth);
            index++;
        }

        return fontSizeChanged;
    }

    private boolean fitTextSize(Paint helperPaint, int index, int stepHeight, int stepWidth) {
        // Content heights of 10 px or less leave the size unchanged.
        if (stepHeight <= 10) {
            return false;
        }

        float size = -1;
        // A positive cached size is used as is; a miss returns -1 and falls through to the search.
        float cachedSize = textSizeCache.getCachedSize(fontNames[index], stepHeight, stepWidth);
        if (Float.compare(cachedSize, 0) > 0) {
            size = cachedSize;
            if (Float.compare(size, maxTextSizes[index]) != 0) {
                maxTextSizes[index] = size;
                return true;
            }
        } else {
            // Starts at a text size equal to the height and shrinks by whole pixels until the line
            // spacing fits, stopping at 10.
            size = stepHeight;
            helperPaint.setTextSize(size);

            while (helperPaint.getFontSpacing() > stepHeight) {
                size--;
                helperPaint.setTextSize(size);
                if (size <= 10) {
                    break;
                }
            }

            // Then grows in 0.1 steps until the spacing reaches the height.
            while (helperPaint.getFontSpacing() < stepHeight) {
                size += 0.1;
                helperPaint.setTextSize(size);
            }

            // Backs off one step and floors at 12 dp in pixels; if the spacing first reaches 80 at
            // size 64.3, the result is 64.2.
            size = Math.max(size - 0.1f, (int) ThemeHelper.dpToPx(12, getContext()));

            // Only a newly searched size that differs from the current one is cached; an equal
            // size returns false.
            if (size != maxTextSizes[index]) {
                maxTextSizes[index] = size;
                textSizeCache.putCachedSize(fontNames[index], stepHeight, stepWidth, size);
                return true;
            }
        }

        return false;
    }

    private void updateChildTextSizes() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                setTextSizeMaxChanged((ViewGroup) child);
            }
        }
    }

    /**
     * Visits the group's direct children and, one level down, their children.
     */
    private void setTextSizeMaxChanged(ViewGroup viewGroup) {
        applyTextSizeMax(viewGroup, true);
    }

    private void applyTextSizeMax(ViewGroup viewGroup, boolean childGroups) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View innerView = viewGroup.getChildAt(i);
            // The first font-sizeable child gets the fitted size for its role and ends the scan of
            // this group, so its later siblings are skipped.
            if (innerView instanceof ThemeFontSizeable) {
                ThemeFontSizeable themeFontSizeChild = (ThemeFontSizeable) innerView;
                String fontName = themeFontSizeChild.getThemeFont();
                themeFontSizeChild.setTextSizeMax(maxTextSizes[fontIndex(fontName)]);
                break;
            }

            if (childGroups && innerView instanceof ViewGroup) {
                applyTextSizeMax((ViewGroup) innerView, false);
            }
        }

        // The group gets the content height after its children are handled.
        if (viewGroup instanceof ContentHeightAware) {
            ((ContentHeightAware) viewGroup).setContentHeight(contentHeight);
        }
    }

    /**
     * Keys are the font name plus the first size argument; cachedWidth holds the size of the last
     * store, and any lookup with a larger size misses.
     */
    private static class TextSizeCache {

        private final HashMap<String, Float> sizes = new HashMap<>();
        private int cachedWidth = -1;

        public float getCachedSize(String fontName, int widthStep, int heightStep) {
            if (cachedWidth >= widthStep) {
                Float size = sizes.get(fontName + "|" + widthStep);
                if (size == null) {
                    return -1;
                }
                return size;
            } else {
                return -1;
            }
        }

        public void putCachedSize(String fontName, int widthStep, int heightStep, float size) {
            cachedWidth = widthStep;
            sizes.put(fontName + "|" + widthStep, size);
        }
    }

    /**
     * getThemeFont returns the role passed to fontIndex to choose which fitted size is applied.
     */
    public interface ThemeFontSizeable {
        void setTextSizeMax(float textSizeMax);

        String getThemeFont();
    }

    /**
     * Receives the height left for content in one cell.
     */
    public interface ContentHeightAware {
        void setContentHeight(int contentHeight);
    }

    /**
     * Position and span are in grid units, and spans start at 0, giving an empty cell until set.
     * Because width and height hide the inherited fields, writes through a GridLayoutParams
     * reference do not change ViewGroup.LayoutParams.width or height.
     */
    public static class GridLayoutParams extends MarginLayoutParams {

        private int row;
        private int column;
        private int rowSpan;
        private int colSpan;
        private int width;
        private int height;

        public GridLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GridLayoutParams(int width, int height) {
            super(width, height);
        }

        public GridLayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        void setRowSpan(int rowSpan) {
            this.rowSpan = rowSpan;
        }

        void setColSpan(int colSpan) {
            this.colSpan = colSpan;
        }
    }

}
