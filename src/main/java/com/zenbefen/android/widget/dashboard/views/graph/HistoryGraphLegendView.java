/*
 * Draws a one-line legend of four fixed slots, each a coloured bullet with optional text, and lets
 * a tap switch a slot between active and dimmed. Setters fill parallel per-slot arrays. setStyle
 * and setLabel call measureLabel, which caches each label's width and baseline and refreshes the
 * width total. onDraw and onTouchEvent then turn those widths into horizontal positions, and a tap
 * toggles the slot's dimmed flag and reports the slot's id and new state to the listener. Call
 * setStyle before the labels are measured, because widths depend on the paint's font size and
 * typeface.
 */
package com.zenbefen.android.widget.dashboard.views.graph;

import com.zenbefen.android.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ThemeHelper;

/**
 * Custom view for legend
 */
public class HistoryGraphLegendView extends View {

    public interface OnLegendClickListener {
        /**
         * Called when an legend is clicked
         *
         * @param legendId legend id
         * @param pressed true if the legend is active after the click
         */
        void onLegendClick(int legendId, boolean pressed);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Entries in colors, labels, baselines, dimmed and textWidths sharing an index describe the
     * same slot, so every per-slot array must hold four entries to match the fixed loops below.
     */
    private final int[] colors = new int[4];
    private final String[] labels = new String[4];
    private final int[] baselines = new int[4];
    private final boolean[] dimmed = new boolean[4];
    private final int[] textWidths = new int[4];
    /**
     * Stays -1 for a slot until setLegendId is called, and that -1 is what the click listener
     * receives for such a slot.
     */
    private final int[] legendIds = new int[]{-1, -1, -1, -1};
    /**
     * Read by onTouchEvent, where a slot marked false still takes up its text width but cannot be
     * hit and gets no spacing.
     */
    private final boolean[] visible = new boolean[]{true, true, true, true};

    private final Rect textBounds = new Rect();

    private int legendCount = 4;

    private OnLegendClickListener legendClickListener;
    /**
     * Sum of the four entries in textWidths, recomputed at the end of each measureLabel call.
     */
    private int totalTextWidth = 0;
    /**
     * Colour of dimmed labels, loaded in setStyle from a resource; it stays 0 until setStyle runs.
     */
    private int textColor;

    public HistoryGraphLegendView(Context context) {
        super(context);
    }

    public HistoryGraphLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryGraphLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryGraphLegendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Labels are drawn from their left edge, which matches the left-to-right x positions
        // computed in onDraw.
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;

        if (specMode == MeasureSpec.EXACTLY) {
            height = specSize;
        } else {
            // With no exact height, the view is as tall as the vertical padding plus one line of
            // text at the current font, since getFontMetricsInt(null) returns the font's line
            // spacing.
            int padding = getPaddingTop() + getPaddingBottom();
            int fontMetricsInt = textPaint.getFontMetricsInt(null);
            height = padding + fontMetricsInt;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }

        float x = event.getX();

        int count = legendCount;
        // The space left after padding and label text is split into three gaps (legendCount - 1
        // with four slots). Example: width 400, no padding, 100 px of text gives freeSpace 300 and
        // space 100.
        int freeSpace = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - totalTextWidth;
        int space = freeSpace / (count - 1);

        float paddingLeft = getPaddingLeft();
        for (int i = 0; i < 4; i++) {
            if (!visible[i]) {
                paddingLeft += textWidths[i];
                continue;
            }
            paddingLeft += textWidths[i];

            // Hit zones take half a gap for the first and last slots and a full gap for the middle
            // ones. With widths of 25 each and space 100, slot 0 ends at 75 and slot 1 ends at
            // 200.
            paddingLeft += (i != 0 && i != 3) ? space : (space / 2);
            if (x < paddingLeft) {
                // Any action that lands in a slot is consumed, but the dimmed flag only flips on
                // these actions, so one tap toggles a slot once.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == 5) {
                    dimmed[i] = !dimmed[i];

                    if (legendClickListener != null) {
                        // The listener receives true when the slot has just become active, which
                        // is the inverse of the new dimmed flag.
                        legendClickListener.onLegendClick(legendIds[i], !dimmed[i]);
                    }

                    postInvalidate();
                }
                return true;
            }
        }

        // A touch to the right of the last hit zone is not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = legendCount;

        // Same gap calculation as onTouchEvent, but here every slot is followed by a full gap, so
        // label i starts at padding plus the widths and gaps of the slots before it.
        int freeSpace = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (textWidths[0] + textWidths[1] + textWidths[2] + textWidths[3]);
        int space = freeSpace / (count - 1);

        float paddingLeft = getPaddingLeft();
        for (int i = 0; i < 4; i++) {
            if (labels[i] != null) {
                // setColor resets the paint's alpha, so setAlpha has to come after it: dimmed
                // slots are drawn in the dimmed colour at alpha 150, active slots in their own
                // colour at full opacity.
                textPaint.setColor(dimmed[i] ? textColor : colors[i]);
                textPaint.setAlpha(dimmed[i] ? 150 : 255);

                canvas.drawText(labels[i], paddingLeft, baselines[i], textPaint);
            }
            // A slot with no label has width 0 but still adds a gap, so the slots that follow keep
            // their positions.
            paddingLeft += textWidths[i] + space;
        }
    }

    /**
     * Returns current legend click listener
     *
     * @return OnLegendClickListener
     */
    public OnLegendClickListener getOnLegendClickListener() {
        return legendClickListener;
    }

    /**
     * Sets the legend click listener
     *
     * @param legendClickListener OnLegendClickListener
     */
    public void setOnLegendClickListener(OnLegendClickListener legendClickListener) {
        this.legendClickListener = legendClickListener;
    }

    public void setStyle(AppTheme theme, TextStyle textStyle) {
        Context context = getContext();

        // The size and typeface change every label's bounds, so all four slots are measured again
        // below and a layout is requested because the wrap-content height depends on the font.
        textPaint.setTextSize(ThemeHelper.spToPx(textStyle.getSize(), context));
        textPaint.setTypeface(ThemeManager.getInstance().loadTypeface(context, textStyle.getFont(theme)));

        this.textColor = ContextCompat.getColor(getContext(), R.color.txt_graph);

        measureLabel(0);
        measureLabel(1);
        measureLabel(2);
        measureLabel(3);

        invalidate();
        requestLayout();
    }

    /**
     * Sets the color of legend
     *
     * @param legendNumber legend number
     * @param color        legend color
     */
    public void setLegendColor(int legendNumber, int color) {
        // Slot numbers outside 0..3 are ignored without an error, as they are in the other
        // per-slot setters.
        if (legendNumber < 0 || legendNumber >= legendCount) {
            return;
        }

        colors[legendNumber] = color;
        invalidate();
    }

    /**
     * Sets the ID of the legend
     *
     * @param legendNumber legend number
     * @param legendId     legend id
     */
    public void setLegendId(int legendNumber, int legendId) {
        if (legendNumber < 0 || legendNumber >= legendCount) {
            return;
        }

        legendIds[legendNumber] = legendId;
    }

    /**
     * Sets the legend label text
     *
     * @param legendNumber legend number
     * @param label        the text
     */
    public void setLabel(int legendNumber, String label) {
        if (legendNumber < 0 || legendNumber >= legendCount) {
            return;
        }

        // Every label starts with a round bullet drawn in the slot's colour; an empty or null
        // label leaves the bullet on its own.
        if (TextUtils.isEmpty(label)) {
            labels[legendNumber] = "\u25CF";
        } else {
            labels[legendNumber] = String.format("\u25CF %s", label);
        }

        measureLabel(legendNumber);

        invalidate();
    }

    /**
     * Reports whether the slot is not dimmed; an out-of-range slot number counts as inactive.
     */
    public boolean isActive(int legendNumber) {
        if (legendNumber < 0 || legendNumber >= legendCount) {
            return false;
        }
        return !dimmed[legendNumber];
    }

    /**
     * Clear legend selection removing the dimmed state
     */
    public void clearSelection() {
        dimmed[0] = false;
        dimmed[1] = false;
        dimmed[2] = false;
        dimmed[3] = false;
        invalidate();
    }

    private void measureLabel(int index) {
        if (labels[index] == null) {
            textWidths[index] = 0;
        } else {
            // The width comes from the tight pixel bounds of the label's glyphs, not from its
            // advance width.
            textPaint.getTextBounds(labels[index], 0, labels[index].length(), this.textBounds);
            textWidths[index] = textBounds.width();
        }

        // The label is centred vertically on a line that lies half a line height below the top
        // padding. Subtracting the bounds' vertical centre (negative for text above the baseline)
        // moves the baseline down so the glyphs' middle sits on that line.
        float centerY = getPaddingTop() + textPaint.getFontMetricsInt(null) / 2.0f;

        int baseline = (int) (centerY - textBounds.exactCenterY());
        baselines[index] = baseline;

        // The total is rebuilt from all four slots each time, so a change to one label is
        // reflected in the hit testing done by onTouchEvent.
        totalTextWidth = 0;
        for (int i = 0; i < 4; i++) {
            totalTextWidth += textWidths[i];
        }
    }
}
