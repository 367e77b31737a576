/*
 * Draws a dashboard gauge: a 260-degree track arc starting at 140 degrees, a progress arc over it,
 * min and max labels just past its two ends, and a one-line value text centred inside the arc. The
 * setters for min, max and progress all go through updateProgressAngle, which clamps progress and
 * turns it into a sweep angle. That angle is either written straight to displayedProgress or
 * animated into it, and displayedProgress is the only sweep value onDraw reads. onMeasure sets the
 * square arc bounds, label positions and text width, then rebuilds the value layout; stroke width
 * also depends on the size passed to setViewSize. While attached, an EmojiCompat callback triggers
 * a layout rebuild once emoji support is ready.
 */
package com.zenbefen.android.widget.dashboard.views.gauge;

import com.zenbefen.android.R;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.text.emoji.EmojiCompat;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GaugeStyle;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.DashboardGridLayout;

public class GaugeView extends View implements DashboardGridLayout.ThemeFontSizeable {

    private Paint pathBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint minPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint maxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Base size for the value text; the size actually applied is this times the current FontSize
     * large-height factor, and both setters recompute it.
     */
    private float textSizeMax;

    private RectF arcBounds = new RectF();
    /**
     * Float.MIN_VALUE (the smallest positive float, not the most negative) marks progress as never
     * set, and Float.compare checks for it exactly.
     */
    private float progress = Float.MIN_VALUE;
    /**
     * Sweep in degrees that onDraw draws, normally 0 to 260, written directly or by the animator's
     * update listener.
     */
    private float displayedProgress;

    /**
     * Placeholder bounds, so the first setMin(0) and setMax(255) in initPaints differ from them
     * and take effect.
     */
    private float maxValue = Float.MAX_VALUE;
    private float minValue = Float.MIN_VALUE;
    /**
     * Width available to the value text; it stays zero until onMeasure, and rebuildValueLayout
     * does nothing while it is zero.
     */
    private float arcWidth = 0;
    /**
     * Size given to setViewSize; getStrokeWidth divides by these, so zero means no size has been
     * given yet.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    private PointF minPosition = new PointF();
    private PointF maxPosition = new PointF();

    private String minText;
    private String maxText;
    private CharSequence valueText;
    private FontSize fontSize = FontSize.MEDIUM;

    /**
     * Stays null until a rebuild runs with arcWidth above zero; onDraw skips the value text while
     * it is null.
     */
    private StaticLayout valueLayout;
    /**
     * A separate copy of valuePaint, so every colour, size and typeface change is applied to both
     * paints.
     */
    private TextPaint valueTextPaint;
    private String themeFontName;

    private ValueAnimator animator;
    private int animationDuration;

    /**
     * One listener is shared by every animator this view creates, so cancelAnimation can detach it
     * from the current one.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            displayedProgress = (float) animation.getAnimatedValue();
            postInvalidate();
        }
    };

    public GaugeView(Context context) {
        super(context);
        initPaints();
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Value text is passed through EmojiCompat only after the init callback has set this.
     */
    private boolean emojiEnabled = false;
    private final EmojiCompat.InitCallback emojiListener = new EmojiCompat.InitCallback() {
        @Override
        public void onInitialized() {
            emojiEnabled = true;
            rebuildValueLayout();
            postInvalidate();
        }

        @Override
        public void onFailed(Throwable throwable) {
            emojiEnabled = false;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EmojiCompat.get() throws unless EmojiCompat has already been initialised, so this view
        // needs that setup before it is attached.
        EmojiCompat.get().registerInitCallback(emojiListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiCompat.get().unregisterInitCallback(emojiListener);
        // Stops the running animator so it no longer updates displayedProgress after detach.
        cancelAnimation();
    }

    /**
     * Uses canvas angles, which run clockwise from the positive x axis with y pointing down; for
     * example, 130 degrees lands below and left of the centre.
     */
    private static void computeArcPoint(PointF outResult, float radius, int degrees, float centerX, float centerY) {
        outResult.x = (radius * (float) Math.cos(Math.toRadians(degrees))) + centerX;
        outResult.y = (radius * (float) Math.sin(Math.toRadians(degrees))) + centerY;
    }

    private void initPaints() {
        Resources res = getResources();
        // The system medium animation time is the default upper bound on animation length.
        animationDuration = res.getInteger(android.R.integer.config_mediumAnimTime);

        pathBackgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        pathBackgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        Context context = getContext();
        pathBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.bg_gauge));
        pathBackgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.zenbefen_yellow));
        progressPaint.setStyle(Paint.Style.STROKE);

        minPaint.setColor(ContextCompat.getColor(context, R.color.txt_widget_subtitle));
        minPaint.setTextAlign(Paint.Align.LEFT);

        maxPaint.setColor(ContextCompat.getColor(context, R.color.txt_widget_subtitle));
        maxPaint.setTextAlign(Paint.Align.RIGHT);

        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.LEFT);
        valueTextPaint = new TextPaint(valuePaint);

        // This 140 does not last: setMin(0) seeds the unset progress with 0, and with max still
        // Float.MAX_VALUE the angle comes out 0; setMax(255) then also gives 0. The gauge
        // therefore starts empty on a 0 to 255 scale.
        displayedProgress = 140;
        valueText = res.getString(AppResources.StringResources.prompt_field_empty);
        setMin(0);
        setMax(255);
    }

    @Override
    public void setTextSizeMax(float textSizeMax) {
        this.textSizeMax = textSizeMax;
        float size = textSizeMax * fontSize.getLargeHeightFactor();
        valuePaint.setTextSize(size);
        valueTextPaint.setTextSize(size);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
        float size = textSizeMax * fontSize.getLargeHeightFactor();
        valuePaint.setTextSize(size);
        valueTextPaint.setTextSize(size);
    }

    @Override
    public String getThemeFont() {
        return themeFontName;
    }

    public float getMin() {
        return minValue;
    }

    public void setMin(float min) {
        // The null check makes the first call run even if min equals the placeholder.
        if (Float.compare(this.minValue, min) != 0 || minText == null) {
            this.minValue = min;
            // The label truncates toward zero, so 2.7 shows "2" and -2.7 shows "-2".
            minText = String.valueOf((int) min);

            // The first min set while progress is still unset also becomes the starting progress.
            if (Float.compare(progress, Float.MIN_VALUE) == 0) {
                progress = min;
            }

            updateProgressAngle(false);
        }
    }

    public float getMax() {
        return maxValue;
    }

    public void setMax(float max) {
        if (Float.compare(this.maxValue, max) != 0 || maxText == null) {
            this.maxValue = max;
            maxText = String.valueOf((int) max);

            updateProgressAngle(false);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        setProgressInternal(progress, true);
    }

    /**
     * With animate false the arc jumps to the new angle with no animation.
     */
    public void setProgressInternal(float progress, boolean animate) {
        this.progress = progress;
        updateProgressAngle(animate);
    }

    public void setProgressText(String progressText) {
        // A null unit makes setValueText store the string as plain text.
        setValueText(progressText, null, -1, -1);
    }

    public void setValueText(String value, String unit, int unitRangeStartIndex, int unitRangeEndIndex) {
        // The unit string is only checked for null. Text before unitRangeStartIndex and from
        // unitRangeEndIndex to the end is drawn at half size. For example, "12 kg" with start 0
        // and end 2 keeps "12" full size and halves " kg".
        if (unit != null && value != null) {
            SpannableStringBuilder span = new SpannableStringBuilder(value);
            if (unitRangeStartIndex > 0) {
                span.setSpan(new RelativeSizeSpan(0.5f), 0, unitRangeStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (unitRangeEndIndex < value.length()) {
                span.setSpan(new RelativeSizeSpan(0.5f), unitRangeEndIndex, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            this.valueText = span;
        } else {
            this.valueText = value;
        }

        rebuildValueLayout();

        invalidate();
    }

    private void rebuildValueLayout() {
        // Before the first measure, the text is stored but no layout is built.
        if (valueText == null || arcWidth == 0) {
            return;
        }

        int availableWidth = (int) arcWidth;
        CharSequence text = emojiEnabled ? EmojiCompat.get().process(valueText) : valueText;
        // Lays the text out at the arc's inner width, with end ellipsis limited to that same
        // width.
        valueLayout = new StaticLayout(text, 0, text.length(), valueTextPaint, availableWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true, TextUtils.TruncateAt.END, availableWidth);

        // Trims one trailing character per pass until the layout fits on a single line or the text
        // is empty. The trimmed copy is built from plain characters, so any half-size spans from
        // setValueText are not carried over.
        if (valueText.length() > 0 && valueLayout.getLineCount() > 1) {
            StringBuilder builder = new StringBuilder(valueText);

            while(valueLayout.getLineCount() > 1 && builder.length() > 0) {
                builder.delete(builder.length() - 1, builder.length());

                CharSequence buildValue = emojiEnabled ? EmojiCompat.get().process(builder.toString()) : builder.toString();
                valueLayout = new StaticLayout(buildValue, 0, buildValue.length(), valueTextPaint, availableWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true, TextUtils.TruncateAt.END, availableWidth);
            }
        }
    }

    private void updateProgressAngle(boolean animate) {
        cancelAnimation();

        // Equal bounds would make the angle formula divide by zero. An unset progress is treated
        // the same way: the value text is reset to the empty prompt and the arc goes to 0.
        if (maxValue == minValue || Float.compare(progress, Float.MIN_VALUE) == 0) {
            valueText = getResources().getString(AppResources.StringResources.prompt_field_empty);
            rebuildValueLayout();
            if (animate) {
                animateProgress(0f);
            } else {
                displayedProgress = 0;
            }
            invalidate();
            return;
        }

        // Clamps progress into the range whether min is below or above max; the clamped value is
        // the bound truncated to an int.
        if (minValue < maxValue) {
            if (progress < minValue) {
                progress = (int) minValue;
            } else if (progress > maxValue) {
                progress = (int) maxValue;
            }
        } else if (minValue > maxValue) {
            if (progress > minValue) {
                progress = (int) minValue;
            } else if (progress < maxValue) {
                progress = (int) maxValue;
            }
        }

        // Gives the fraction of the range covered, scaled to the 260-degree track. For example,
        // min 0, max 255 and progress 127.5 give 130 degrees; a reversed range with min 100, max 0
        // and progress 25 gives 195.
        float progressAngle = Math.abs((progress - minValue) * 260f / (maxValue - minValue));
        if (animate) {
            animateProgress(progressAngle);
        } else {
            displayedProgress = progressAngle;
        }

        invalidate();
    }

    public void setProgressColor(int color) {
        if (progressPaint.getColor() != color) {
            progressPaint.setColor(color);
            invalidate();
        }
    }

    public void setValueTextColor(int color) {
        if (valuePaint.getColor() != color) {
            valuePaint.setColor(color);
            valueTextPaint.setColor(color);
            invalidate();
        }
    }

    public void applyTheme(AppTheme theme) {
        GaugeStyle gaugeStyle = theme.widget.gauge;

        ThemeManager themeManager = ThemeManager.getInstance();
        TextStyle minMaxLabelTextStyle = theme.getTextStyle(gaugeStyle.getMinMaxLabelTextStyle());
        int color = theme.parseColor(minMaxLabelTextStyle.getColor(), minMaxLabelTextStyle.getAlpha());
        minPaint.setColor(color);
        maxPaint.setColor(color);
        Typeface typeface = themeManager.loadTypeface(getContext(), minMaxLabelTextStyle.getFont(theme));
        minPaint.setTypeface(typeface);
        maxPaint.setTypeface(typeface);

        float textSize;
        if (SystemHelper.isTablet(getContext())) {
            textSize = TextStyle.getTabletScaledSize(minMaxLabelTextStyle.getSize());
        } else {
            textSize = minMaxLabelTextStyle.getSize();
        }
        textSize = ThemeHelper.spToPx(textSize, getContext());
        minPaint.setTextSize(textSize);
        maxPaint.setTextSize(textSize);

        TextStyle valueLabelTextStyle = theme.getTextStyle(gaugeStyle.getValueLabelTextStyle());
        color = theme.parseColor(valueLabelTextStyle.getColor(), valueLabelTextStyle.getAlpha());
        valuePaint.setColor(color);
        valueTextPaint.setColor(color);

        themeFontName = valueLabelTextStyle.getFontName();
        typeface = themeManager.loadTypeface(getContext(), valueLabelTextStyle.getFont(theme));
        valuePaint.setTypeface(typeface);
        valueTextPaint.setTypeface(typeface);

        pathBackgroundPaint.setColor(theme.parseColor(gaugeStyle.getPathBackgroundColor(), gaugeStyle.getPathBackgroundAlpha()));
    }

    public void setViewSize(int w, int h) {
        // Zero sizes are ignored, which keeps lastWidth and lastHeight non-zero for the divisions
        // in getStrokeWidth.
        if ((lastWidth != w || lastHeight != h) && w != 0 && h != 0) {
            lastWidth = w;
            lastHeight = h;

            int strokeWidth = getStrokeWidth();
            pathBackgroundPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeWidth(strokeWidth);
        }
    }

    private int getStrokeWidth() {
        // All integer maths. For example, measured 1000 by 1000 with a last size of 10 by 10 gives
        // sizeW 400 then 360 and sizeH 300 then 270; the smaller, 270, divided by 10 gives a
        // stroke of 27.
        int sizeW = getMeasuredWidth() * 4 / lastWidth;
        sizeW = sizeW * 9 / 10;

        int sizeH = getMeasuredHeight() * 3 / lastHeight;
        sizeH = sizeH * 9 / 10;

        int strokeWidth = sizeW > sizeH ? sizeH : sizeW;
        strokeWidth /= 10;
        return strokeWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The arc bounds are a centred square 90% of the smaller side. For example, 200 by 100
        // gives sizeH 90, so left is 55, right 145, top 5 and bottom 95.
        int sizeW = getMeasuredWidth() * 9 / 10;
        int sizeH = getMeasuredHeight() * 9 / 10;
        // The stroke stays 0 until setViewSize has supplied a size.
        int strokeWidth = sizeW != 0 && sizeH != 0 && lastWidth != 0 && lastHeight != 0 ? getStrokeWidth() : 0;
        if (sizeW > sizeH) {
            arcBounds.left = (getMeasuredWidth() - sizeH) / 2;
            arcBounds.right = arcBounds.left + sizeH;
            arcBounds.top = (getMeasuredHeight() - sizeH) / 2;
            arcBounds.bottom = arcBounds.top + sizeH;
        } else {
            arcBounds.left = (getMeasuredWidth() - sizeW) / 2;
            arcBounds.right = arcBounds.left + sizeW;
            arcBounds.top = (getMeasuredHeight() - sizeW) / 2;
            arcBounds.bottom = arcBounds.top + sizeW;
        }

        pathBackgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        // Labels sit 10 degrees past each end of the 140-to-400-degree track, in the gap at the
        // bottom. The 10-pixel shifts pull the left-aligned min text and the right-aligned max
        // text inward.
        computeArcPoint(minPosition, arcBounds.width() /2f, 130, arcBounds.centerX(), arcBounds.centerY());
        minPosition.x += 10;
        computeArcPoint(maxPosition, arcBounds.width() /2f, 410, arcBounds.centerX(), arcBounds.centerY());
        maxPosition.x -= 10;

        // Leaves room for the stroke on both sides, so the value text stays inside the arc.
        arcWidth = arcBounds.width() - strokeWidth * 2;
        rebuildValueLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The full track is always drawn first, so the progress arc paints over it.
        canvas.drawArc(arcBounds, 140, 260, false, pathBackgroundPaint);

        if (displayedProgress > 0) {
            canvas.drawArc(arcBounds, 140, displayedProgress, false, progressPaint);
        } else {
            // Draw a progress dash for draw the highlight at the end
            canvas.drawArc(arcBounds, 140, 0.5f, false, progressPaint);
        }

        canvas.drawText(minText, minPosition.x, minPosition.y, minPaint);
        canvas.drawText(maxText, maxPosition.x, maxPosition.y, maxPaint);

        if (valueLayout != null) {
            canvas.save();
            // Centres the first line horizontally and the whole layout vertically on the arc
            // centre.
            canvas.translate(arcBounds.centerX() - valueLayout.getLineWidth(0) / 2f, arcBounds.centerY() - valueLayout.getHeight() / 2);
            valueLayout.draw(canvas);
            canvas.restore();
        }
    }

    private void animateProgress(float displayedProgress) {
        // Starts from the current displayedProgress, so an interrupted animation carries on from
        // where it stopped.
        animator = ValueAnimator.ofFloat(this.displayedProgress, displayedProgress);
        animator.addUpdateListener(updateListener);
        // Uses 40 ms per degree, capped by animationDuration; a 5-degree change takes 200 ms,
        // while 0 to 130 degrees would need 5200 ms and is cut to the cap.
        int requiredDuration = (int) (Math.abs(displayedProgress - this.displayedProgress) * 40f);
        animator.setDuration(Math.min(animationDuration, requiredDuration));
        animator.start();
    }

    public int getMaxAnimationDuration() {
        return animationDuration;
    }

    /**
     * The new cap only applies from the next animateProgress call.
     */
    public void setMaxAnimationDuration(int maxAnimationDuration) {
        this.animationDuration = maxAnimationDuration;
    }

    private void cancelAnimation() {
        if (animator != null) {
            // The listener is removed before cancelling, so the old animator can no longer write
            // displayedProgress.
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }
    }

}
