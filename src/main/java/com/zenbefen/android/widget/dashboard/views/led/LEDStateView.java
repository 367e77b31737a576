/*
 * Draws an LED as a filled circle and a ring of the same radius, both centred in the padded area.
 * The colour, theme and brightness setters only store state and invalidate, and onDraw reads that
 * state on each pass, so they can be called in any order.
 */
package com.zenbefen.android.widget.dashboard.views.led;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.ThemeHelper;

/**
 * An LED: a circle in the LED colour whose opacity is the brightness (0 dark, 255 full), inside a
 * thin ring in the theme's border colour that shows where the LED is while it is dark.
 */
public class LEDStateView extends View {

    private final Paint ledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.RED;
    private int brightness = 255;

    public LEDStateView(Context context) {
        super(context);
        init();
    }

    public LEDStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LEDStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ledPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The same 1 dp stroke width is subtracted from the radius in onDraw, so the outer half of
        // the ring stays inside the view.
        ringPaint.setStrokeWidth(ThemeHelper.dpToPx(1, getContext()));
        ringPaint.setColor(Color.GRAY);
    }

    public void setStyle(AppTheme appTheme) {
        ringPaint.setColor(appTheme.parseColor(appTheme.widget.getBorderStrokeColor()));
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * Brightness of the LED, 0..255. Only the LED circle fades; the ring stays.
     */
    public void setAlpha(int brightness) {
        // Clamping keeps the alpha scaling in onDraw within 0..255: 300 is stored as 255 and -5 as
        // 0.
        this.brightness = Math.max(0, Math.min(255, brightness));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // A view no wider or taller than twice the stroke width gives a radius of zero or less,
        // and then nothing is drawn, not even the ring.
        float radius = Math.min(width, height) / 2f - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        ledPaint.setColor(color);
        // The LED colour's own alpha is scaled by brightness, and the integer division rounds
        // down: alpha 255 at brightness 128 draws with alpha 255 * 128 / 255 = 128.
        ledPaint.setAlpha(Color.alpha(color) * brightness / 255);
        canvas.drawCircle(cx, cy, radius, ledPaint);
        // The ring is drawn after the fill, so it stays on top at full opacity whatever the
        // brightness.
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
