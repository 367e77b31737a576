/*
 * Custom view that draws a one-line title and a value text, where the value may span several lines
 * with per-line colors, in one of three alignments. Setters and applyTheme update the strings or
 * paints, rebuild the cached layouts through updateTitleLayout and updateValueLayout, then request
 * a layout. onMeasure rebuilds both again, because the title's width limit depends on the measured
 * width and, in left alignment, on the value's width. onFinishInflate must run first, since it
 * sets the strings and textPaint those methods read. An EmojiCompat callback, registered only
 * while attached, rebuilds both layouts once emoji processing is ready.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.text.emoji.EmojiCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;

public class WidgetHeaderView extends View {

    /**
     * Left-aligned. Its size, color and typeface are copied into textPaint, which is the paint
     * that actually lays out the title.
     */
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Right-aligned in left style and centered in the other styles. Its color is switched per line
     * while a multi-line value is drawn.
     */
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Per-line color overrides for multi-line values, keyed by line index; a line without an entry
     * uses valueColor.
     */
    private SparseIntArray lineColors = new SparseIntArray();
    /**
     * Raw strings from the setters, and the displayed forms, which are uppercased when the theme
     * asks for it.
     */
    private String titleText, valueText, displayTitle, displayValue;

    private Rect textBounds = new Rect();
    private float titleTextSize, valueTextSize;
    /**
     * Width of the widest value line, and the width at which the title was last rebuilt because of
     * it.
     */
    private float valueWidth, lastValueWidth;
    /**
     * One of the ALIGN constants below; starts as ALIGN_LEFT.
     */
    private int alignment = 0;

    private String[] valueLines;
    /**
     * Baseline y for each value line; updateValueLayout always leaves at least one entry.
     */
    private int[] lineBaselines;
    private int valueColor, titleTop, spacing;
    private boolean uppercaseTitle;
    private boolean uppercaseValue;

    private TextPaint textPaint;
    private StaticLayout titleLayout;

    /**
     * Title and value go through EmojiCompat.process only once this is true.
     */
    private boolean emojiReady = false;
    private final EmojiCompat.InitCallback emojiCallback = new EmojiCompat.InitCallback() {

        @Override
        public void onInitialized() {
            emojiReady = true;
            updateTitleLayout();
            updateValueLayout();
            SystemHelper.requestLayoutSafely(WidgetHeaderView.this);
            invalidate();
        }

        @Override
        public void onFailed(Throwable throwable) {
            emojiReady = false;
        }

    };

    public WidgetHeaderView(Context context) {
        super(context);
    }

    public WidgetHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public WidgetHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Gap kept between title and value in left alignment.
        spacing = (int) ThemeHelper.dpToPx(2.0f, getContext());

        titlePaint.setTextAlign(Paint.Align.LEFT);
        valuePaint.setTextAlign(Paint.Align.RIGHT);

        // A fresh copy of titlePaint, so later changes to titlePaint reach the title only after
        // textPaint is rebuilt, as applyTheme does.
        textPaint = new TextPaint(titlePaint);

        titleTextSize = titlePaint.getTextSize();
        valueTextSize = valuePaint.getTextSize();

        displayTitle = displayValue = valueText = titleText = "";

        updateTitleLayout();
        updateValueLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EmojiCompat.get().registerInitCallback(emojiCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiCompat.get().unregisterInitCallback(emojiCallback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width shrinks to the content only in left alignment without an exact spec. Example:
        // padding 8 and 8, spacing 2, value 40 px and title 100 px give 158, capped at the spec
        // size.
        if (!(widthMode == MeasureSpec.EXACTLY || alignment == ALIGN_CENTER || alignment == ALIGN_RIGHT)) {
            int size = getPaddingLeft() + getPaddingRight() +
                    spacing + (int) valuePaint.measureText(displayValue) + (int) titlePaint.measureText(displayTitle);
            desiredWidth = Math.min(desiredWidth, size);
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            float heightTitle;

            if (titleLayout == null) {
                // Until the first title layout exists, the title paint's line height stands in for
                // it.
                heightTitle = titlePaint.getFontMetricsInt(null);
            } else {
                heightTitle = titleLayout.getHeight();
            }

            float heightValue = valuePaint.getFontMetricsInt(null);

            // Any newline reserves exactly twice the value paint's line height.
            if (valueText.contains("\n")) {
                heightValue *= 2;
            }

            desiredHeight = getPaddingTop() + getPaddingBottom();
            // Center shows only the title, left shows title and value side by side, and right
            // shows only the value.
            if (alignment == ALIGN_CENTER) {
                desiredHeight += heightTitle;
            } else if (alignment == ALIGN_LEFT) {
                desiredHeight += Math.max(heightTitle, heightValue);
            } else {
                desiredHeight += heightValue;
            }
        }

        setMeasuredDimension(desiredWidth, desiredHeight);

        // Rebuilt after setMeasuredDimension because the title's width limit is read from
        // getMeasuredWidth.
        updateTitleLayout();
        updateValueLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Center draws only the title. Left draws the title at the left padding and the value
        // anchored to the right padding. Right draws only the value, anchored at the horizontal
        // middle, because setStyle made the value paint centered.
        if (alignment == ALIGN_CENTER) {
            drawTitleLayout(canvas, getPaddingLeft(), titleTop);
        } else {
            int cx;
            if (alignment == ALIGN_LEFT) {
                cx = getMeasuredWidth() - getPaddingRight();
                drawTitleLayout(canvas, getPaddingLeft(), titleTop);

                // A single line uses the paint's current color. Multiple lines take their colors
                // from lineColors, and the paint is reset to valueColor afterwards.
                if (valueLines == null || valueLines.length == 1) {
                    canvas.drawText(displayValue, cx, lineBaselines[0], valuePaint);
                } else {
                    int index = 0;
                    for (String line : valueLines) {
                        valuePaint.setColor(lineColors.get(index, valueColor));
                        canvas.drawText(line, cx, lineBaselines[index], valuePaint);
                        index++;
                    }
                    valuePaint.setColor(valueColor);
                }
            } else {
                cx = getMeasuredWidth() / 2;

                if (valueLines == null || valueLines.length == 1) {
                    canvas.drawText(displayValue, cx, lineBaselines[0], valuePaint);
                } else {
                    int index = 0;
                    for (String line : valueLines) {
                        valuePaint.setColor(lineColors.get(index, valueColor));
                        canvas.drawText(line, cx, lineBaselines[index], valuePaint);
                        index++;
                    }
                    valuePaint.setColor(valueColor);
                }
            }
        }
    }

    /**
     * StaticLayout draws from the canvas origin, so the canvas is shifted to the title's corner
     * and restored afterwards.
     */
    private void drawTitleLayout(Canvas canvas, float x, float y) {
        canvas.save();
        canvas.translate(x, y);

        if (titleLayout != null) {
            titleLayout.draw(canvas);
        }

        canvas.restore();
    }

    public void clearValue() {
        // Does nothing when the value is already empty, which avoids a needless relayout.
        if (TextUtils.equals(valueText, "")) {
            return;
        }
        valueText = "";

        updateValueLayout();

        SystemHelper.requestLayoutSafely(this);
    }

    public void setValueText(String text) {
        if (text == null) {
            this.valueText = "";
        } else {
            this.valueText = text;
        }

        updateValueLayout();

        SystemHelper.requestLayoutSafely(this);
    }

    public void setLineColor(int position, int color) {
        // Neither invalidates nor relayouts; the color appears on the next draw.
        lineColors.put(position, color);
    }

    public void setTitleText(int resId) {
        titleText = getResources().getString(resId);

        updateTitleLayout();

        SystemHelper.requestLayoutSafely(this);
    }

    public void setTitleText(String titleText) {
        if (titleText == null) {
            this.titleText = "";
        } else {
            this.titleText = titleText;
        }

        updateTitleLayout();

        SystemHelper.requestLayoutSafely(this);
    }


    public void applyTheme(AppTheme appTheme, TextStyle titleTextStyle, TextStyle valueTextStyle) {
        Context context = getContext();
        ThemeManager themeManager = ThemeManager.getInstance();

        // Tablets use the style's tablet-scaled size; either size is converted from sp to pixels.
        if (SystemHelper.isTablet(context)) {
            titleTextSize = ThemeHelper.spToPx(TextStyle.getTabletScaledSize(titleTextStyle), context);
        } else {
            titleTextSize = ThemeHelper.spToPx(titleTextStyle.getSize(), context);
        }
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(appTheme.parseColor(titleTextStyle));
        titlePaint.setTypeface(themeManager.loadTypeface(context, titleTextStyle.getFont(appTheme)));
        uppercaseTitle = titleTextStyle.isUppercase();

        // Recreated so the title layout picks up the new size, color and typeface.
        textPaint = new TextPaint(titlePaint);

        if (SystemHelper.isTablet(context)) {
            valueTextSize = ThemeHelper.spToPx(TextStyle.getTabletScaledSize(valueTextStyle), context);
        } else {
            valueTextSize = ThemeHelper.spToPx(valueTextStyle.getSize(), context);
        }
        valuePaint.setTextSize(valueTextSize);
        valueColor = appTheme.parseColor(valueTextStyle);
        valuePaint.setColor(valueColor);
        valuePaint.setTypeface(themeManager.loadTypeface(context, valueTextStyle.getFont(appTheme)));
        uppercaseValue = valueTextStyle.isUppercase();

        // Only the value is rebuilt here. The title follows when the value width changes by more
        // than half a pixel, or on the next onMeasure.
        updateValueLayout();

        SystemHelper.requestLayoutSafely(this);
    }

    /**
     * Builds the one-line ellipsized title layout from displayTitle, within the width left after
     * padding and, in left alignment, after the value width and spacing.
     */
    private void updateTitleLayout() {
        if (uppercaseTitle) {
            displayTitle = titleText.toUpperCase();
        } else {
            displayTitle = titleText;
        }

        CharSequence text;
        if (emojiReady) {
            text = EmojiCompat.get().process(displayTitle);
        } else {
            text = displayTitle;
        }

        float titleWidth = textPaint.measureText(text, 0, text.length());

        int viewWidth = getMeasuredWidth();
        // Before the first measure the previous layout is kept. An empty title clears it.
        if (viewWidth > 0 && titleWidth > 0) {
            // Example in left alignment: measured width 300, padding 16 and 16, value width 60 and
            // spacing 4 leave 300 - 32 - 64 = 204 px for the title.
            int maxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            if (alignment == ALIGN_LEFT) {
                if ((int) valueWidth > 0) {
                    maxWidth -= ((int) valueWidth + spacing);
                }
            }

            // A negative width means nothing fits, so no title is drawn.
            if (maxWidth >= 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and later the builder itself cuts the title to one line ending in
                    // an ellipsis.
                    titleLayout = StaticLayout.Builder.obtain(text, 0, displayTitle.length(), textPaint, maxWidth)
                            .setEllipsize(TextUtils.TruncateAt.END)
                            .setEllipsizedWidth(maxWidth)
                            .setAlignment(alignment == ALIGN_CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL)
                            .setMaxLines(1)
                            .setIncludePad(true)
                            .build();
                } else {
                    // Older APIs wrap freely, so the title is shortened by hand while it takes
                    // more than one line. Example: an 11-character title is first cut to 8
                    // characters plus "...", then loses one character at a time until it fits or
                    // only three characters remain before the dots.
                    titleLayout = new StaticLayout(text, textPaint, maxWidth,
                            alignment == ALIGN_CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                    //let`s add ellipsize
                    if (displayTitle.length() > 3) {
                        StringBuilder sb = null;
                        while (titleLayout.getLineCount() > 1 && (sb == null || sb.length() > "...".length())) {
                            if (sb == null) {
                                sb = new StringBuilder(displayTitle);
                                sb.delete(sb.length() - 3, sb.length());
                            } else {
                                sb.delete(sb.length() - 1, sb.length());
                            }

                            titleLayout = new StaticLayout(emojiReady ? EmojiCompat.get().process(sb.toString() + "...") : sb.toString() + "...", textPaint, maxWidth,
                                    (alignment == ALIGN_CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL), 1.0f, 0.0f, true);
                        }
                    }
                }
            } else {
                titleLayout = null;
            }
        } else if (viewWidth > 0) {
            titleLayout = null;
        }

        // The title always starts at the top padding.
        titleTop = getPaddingTop();
    }

    /**
     * Style codes compared against by setStyle, onMeasure and onDraw.
     */
    private static final int ALIGN_CENTER = 2;
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_RIGHT = 1;

    /**
     * Repeating the current style does nothing. Otherwise the value paint alignment, the title
     * layout and the measurement all follow the new style.
     */
    public void setStyle(int alignment) {
        if (this.alignment == alignment) {
            return;
        }
        this.alignment = alignment;

        valuePaint.setTextAlign(alignment == ALIGN_LEFT ? Paint.Align.RIGHT : Paint.Align.CENTER);

        updateTitleLayout();
        SystemHelper.requestLayoutSafely(this);
        invalidate();
    }

    /**
     * Derives displayValue, splits it into lines, and records each line's baseline and the widest
     * width. A width change of more than half a pixel rebuilds the title, whose space in left
     * alignment depends on that width.
     */
    private void updateValueLayout() {
        if (uppercaseValue) {
            displayValue = valueText.toUpperCase();
        } else {
            displayValue = valueText;
        }

        // Row height comes from the title paint's metrics, not from the value paint's.
        int lineHeight = titlePaint.getFontMetricsInt(null);
        int y = getPaddingTop();

        // An empty value gives one empty line, and trailing newlines are dropped, so "a\n" yields
        // a single line.
        valueLines = displayValue.split("\n");

        if (valueLines.length > 1) {
            lineBaselines = new int[valueLines.length];

            valueWidth = 0f;
            int index = 0;
            for (String line : valueLines) {
                valuePaint.getTextBounds(line, 0, line.length(), textBounds);
                valueWidth = Math.max(valueWidth, valuePaint.measureText(line));
                // Centers each line's glyph bounds in its row. Example: top padding 4, row height
                // 20 and bounds center -7 give a baseline of 4 + 10 + 7 = 21.
                lineBaselines[index] = (int) (y + lineHeight / 2f - textBounds.exactCenterY());
                y += lineHeight;
                index++;
            }

            //this is default value
            valuePaint.setColor(valueColor);
        } else {
            valueWidth = valuePaint.measureText(displayValue);

            valuePaint.getTextBounds(displayValue, 0, displayValue.length(), textBounds);
            lineBaselines = new int[1];
            lineBaselines[0] = (int) (y + lineHeight / 2f - textBounds.exactCenterY());
        }

        // Changes of half a pixel or less keep the current title layout.
        if ((Float.compare(Math.abs(valueWidth - lastValueWidth), 0.5f) > 0)) {
            lastValueWidth = valueWidth;
            updateTitleLayout();
        }
    }

}
