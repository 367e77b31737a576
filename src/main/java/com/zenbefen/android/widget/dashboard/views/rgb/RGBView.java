/*
 * Renders a hue and saturation disc with a handle on the current colour, and turns touches into
 * colours. onSizeChanged computes the centre, the disc radius and both shaders, and onDraw and
 * colorAt depend on those values, so nothing meaningful is drawn or picked before the first
 * layout. Touch-picked colours always have full value and full alpha. setColor accepts any colour,
 * but the handle is placed from its hue and saturation only.
 */
package com.zenbefen.android.widget.dashboard.views.rgb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a disc with the hue around it and the saturation from the centre (white) to the
 * rim (full colour), and a round handle on the picked colour. Dragging reports onColorChanged,
 * lifting the finger onColorReleased.
 */
public class RGBView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(RGBView view, int color);

        void onColorReleased(RGBView view, int color);
    }

    private static final int[] HUES = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch array reused by Color.colorToHSV in every onDraw, so drawing allocates no array for
     * it.
     */
    private final float[] hsv = new float[3];

    private OnColorChangedListener onColorChangedListener;
    private int color = Color.WHITE;
    private float centerX;
    private float centerY;
    private float radius;

    public RGBView(Context context) {
        super(context);
        init();
    }

    public RGBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RGBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handlePaint.setStyle(Paint.Style.FILL);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setColor(Color.WHITE);
        handleStrokePaint.setStrokeWidth(2);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        handleStrokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        handleStrokePaint.setColor(strokeColor);
        invalidate();
    }

    private float getHandleRadius() {
        // The handle scales with the disc at one eighth of its radius but is never smaller than 4
        // px.
        return Math.max(4, radius / 8f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + width / 2f;
        centerY = getPaddingTop() + height / 2f;
        // The minimum of 1 keeps colorAt from dividing by zero when the view has no usable size.
        radius = Math.max(1, Math.min(width, height) / 2f);
        // getHandleRadius still reads the unshrunk half size here. In a 200 px square, radius 100
        // gives a handle of 12.5, and with a stroke of 2 the disc radius becomes 85.5. onDraw then
        // sizes the handle from 85.5, so a handle on the rim stays inside the view.
        radius = Math.max(1, radius - getHandleRadius() - handleStrokePaint.getStrokeWidth());
        // The sweep starts at red on the positive x axis and runs clockwise on screen. This is the
        // same direction atan2 gives for y-down coordinates in colorAt and cos/sin give in onDraw,
        // so hue angle and position agree. The final RED closes the loop without a seam.
        huePaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
        // White at the centre fading to transparent at the rim, drawn over the hue sweep, gives
        // saturation 0 at the centre and 1 at the rim.
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);

        // The colour's value and alpha do not move the handle. Hue 120 with saturation 0.5 puts it
        // halfway out, 120 degrees clockwise from the right.
        Color.colorToHSV(color, hsv);
        double angle = Math.toRadians(hsv[0]);
        float distance = hsv[1] * radius;
        float handleX = centerX + (float) (Math.cos(angle) * distance);
        float handleY = centerY + (float) (Math.sin(angle) * distance);
        handlePaint.setColor(color);
        float handleRadius = getHandleRadius();
        canvas.drawCircle(handleX, handleY, handleRadius, handlePaint);
        canvas.drawCircle(handleX, handleY, handleRadius, handleStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the drag; the request is released
                    // again on UP or CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN falls through to here, so a tap alone already picks and reports a
                // colour.
                color = colorAt(event.getX(), event.getY());
                invalidate();
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(this, color);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (onColorChangedListener != null) {
                    // CANCEL also reports a release, carrying the last colour picked.
                    onColorChangedListener.onColorReleased(this, color);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The disc colour under a point; points outside the disc take the colour on the rim.
     */
    private int colorAt(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        // atan2 gives -180..180 degrees, which is shifted to 0..360 for HSV: a point straight
        // above the centre gives -90 and is stored as 270.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        // The saturation is the distance over the radius, capped at 1. A point twice the radius
        // away still gives saturation 1, with the hue of its direction.
        float saturation = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / radius);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }
}
