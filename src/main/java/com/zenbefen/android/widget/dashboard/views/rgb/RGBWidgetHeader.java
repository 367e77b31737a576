/*
 * Draws one line of text for the RGB widget: a title and the red, green and blue strings, measured
 * and positioned by hand in onDraw. applyTheme changes the fonts of both paints and asks for a new
 * layout, because onMeasure takes the height from the larger font spacing. The setters turn null
 * into an empty string, so onDraw can measure and join the values without checks.
 */
package com.zenbefen.android.widget.dashboard.views.rgb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ThemeHelper;

/**
 * Header line of the RGB widget. With the title shown, the title is drawn at the left and the three
 * channel values at the right ("R G B"); without it, the three values share the width in equal
 * thirds, one per channel.
 */
public class RGBWidgetHeader extends View {

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String title = "";
    private String red = "";
    private String green = "";
    private String blue = "";
    private boolean showTitle = true;

    public RGBWidgetHeader(Context context) {
        super(context);
        init();
    }

    public RGBWidgetHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RGBWidgetHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float textSize = ThemeHelper.spToPx(12, getContext());
        titlePaint.setTextSize(textSize);
        titlePaint.setColor(Color.WHITE);
        valuePaint.setTextSize(textSize);
        valuePaint.setColor(Color.WHITE);
    }

    public void applyTheme(AppTheme appTheme) {
        Context context = getContext();
        ThemeManager themeManager = ThemeManager.getInstance();
        // The title takes the theme's name label style and the values take its pin label style.
        applyTextStyle(titlePaint, appTheme, appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle()), themeManager, context);
        applyTextStyle(valuePaint, appTheme, appTheme.getTextStyle(appTheme.widget.getPinLabelTextStyle()), themeManager, context);
        // A new text size changes the height onMeasure reports, so a layout pass is requested as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    private static void applyTextStyle(Paint paint, AppTheme appTheme, TextStyle textStyle, ThemeManager themeManager, Context context) {
        paint.setTextSize(ThemeHelper.spToPx(textStyle.getSize(), context));
        paint.setColor(appTheme.parseColor(textStyle));
        paint.setTypeface(themeManager.loadTypeface(context, textStyle.getFont(appTheme)));
    }

    public void setShowTitle(boolean showTitle) {
        // Only a real change redraws, and no layout is requested because the measured height does
        // not depend on the title being shown.
        if (this.showTitle != showTitle) {
            this.showTitle = showTitle;
            invalidate();
        }
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        invalidate();
    }

    public void setRed(String red) {
        this.red = red == null ? "" : red;
        invalidate();
    }

    public void setGreen(String green) {
        this.green = green == null ? "" : green;
        invalidate();
    }

    public void setBlue(String blue) {
        this.blue = blue == null ? "" : blue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one line of whichever paint has the taller font spacing, rounded up, plus
        // the vertical padding, and it is resolved against the parent's height spec. The width
        // follows the parent's width spec.
        int height = (int) Math.ceil(Math.max(titlePaint.getFontSpacing(), valuePaint.getFontSpacing()))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float width = right - left;
        Paint.FontMetrics metrics = valuePaint.getFontMetrics();
        // Centres the value font's box in the padded height, since top is negative and bottom
        // positive. With height 40, no padding, top -12 and bottom 3, the baseline is (40 - 3 +
        // 12) / 2 = 24.5, so the box spans 12.5..27.5 around the middle, 20.
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - metrics.bottom - metrics.top) / 2f;

        if (showTitle) {
            // The values are joined with two spaces and right-aligned against the right padding
            // edge.
            String values = red + "  " + green + "  " + blue;
            float valuesWidth = valuePaint.measureText(values);
            canvas.drawText(values, right - valuesWidth, baseline, valuePaint);
            // The title gets what is left after the values and an 8 dp gap, never a negative
            // width, and a longer title is cut at the end with an ellipsis.
            float titleWidth = Math.max(0, width - valuesWidth - ThemeHelper.dpToPx(8, getContext()));
            CharSequence shownTitle = TextUtils.ellipsize(title, new android.text.TextPaint(titlePaint), titleWidth, TextUtils.TruncateAt.END);
            // The title shares the baseline worked out from the value font, even when its own font
            // has a different size.
            canvas.drawText(shownTitle, 0, shownTitle.length(), left, baseline, titlePaint);
        } else {
            String[] channels = {red, green, blue};
            float third = width / 3f;
            for (int i = 0; i < channels.length; i++) {
                float textWidth = valuePaint.measureText(channels[i]);
                // Each value is centred in its third. With a width of 300, a 40 px text in the
                // second third starts at left + 100 + 30, and wider text overflows equally on both
                // sides.
                canvas.drawText(channels[i], left + third * i + (third - textWidth) / 2f, baseline, valuePaint);
            }
        }
    }
}
