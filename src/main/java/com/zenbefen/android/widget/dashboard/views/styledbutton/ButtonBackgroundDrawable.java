/*
 * Paints a button background as a plain, rounded or pill-shaped rectangle, filled or outlined.
 * Every setter stores its value and calls invalidateSelf so the next draw uses it. onBoundsChange
 * insets the drawing rect by half the stroke and caches half its height as the pill radius. draw
 * picks the paint from style and selection, colours it with selectedColor or normalColor, and
 * picks the shape from edge.
 */
package com.zenbefen.android.widget.dashboard.views.styledbutton;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.model.widget.controllers.StyledButton;

public class ButtonBackgroundDrawable extends Drawable {

    private int stroke;

    private int selectedColor;
    private int normalColor;

    private final Paint paintStroke;
    private final Paint paintFill;

    private final RectF rect = new RectF();

    private int cornersRadius;
    private float radius;

    private boolean isSelected;

    private StyledButton.ButtonStyle style = StyledButton.ButtonStyle.OUTLINE;
    private StyledButton.Edge edge = StyledButton.Edge.SHARP;

    public ButtonBackgroundDrawable() {
        paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setStyle(Paint.Style.STROKE);

        paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFill.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidateSelf();
    }

    /**
     * The rect inset reads this value only when onBoundsChange next runs, so a stroke set after
     * bounds leaves the old inset in place.
     */
    public void setStroke(int stroke) {
        this.stroke = stroke;
        paintStroke.setStrokeWidth(stroke);
        invalidateSelf();
    }

    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
        invalidateSelf();
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
        invalidateSelf();
    }

    public void setEdge(StyledButton.Edge edge) {
        this.edge = edge;
        invalidateSelf();
    }

    public void setStyle(StyledButton.ButtonStyle style) {
        this.style = style;
        invalidateSelf();
    }

    /**
     * The stroke is centred on the shape outline, so insetting by half its width keeps the whole
     * line inside the bounds. Example: bounds 0..100 by 0..40 with stroke 4 gives rect 2..98 by
     * 2..38 and radius 18.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        rect.left = bounds.left + stroke / 2f;
        rect.top = bounds.top + stroke / 2f;
        rect.right = bounds.right - stroke / 2f;
        rect.bottom = bounds.bottom - stroke / 2f;

        // Half the inset height makes the PILL ends full semicircles.
        radius = rect.height() / 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint;

        // SOLID always fills; any other style fills only while selected and draws just the outline
        // otherwise.
        switch (style) {
            case SOLID: {
                paint = paintFill;
                break;
            }
            default: {
                if (isSelected) {
                    paint = paintFill;
                } else {
                    paint = paintStroke;
                }
            }
        }

        // The chosen paint gets its colour on every draw, so one Paint serves both states.
        if (isSelected) {
            paint.setColor(selectedColor);
        } else {
            paint.setColor(normalColor);
        }

        // An edge matched by none of these cases draws nothing.
        switch (edge) {
            case SHARP: {
                canvas.drawRect(rect, paint);
                break;
            }
            case ROUNDED: {
                canvas.drawRoundRect(rect, cornersRadius, cornersRadius, paint);
                break;
            }
            case PILL: {
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paintFill.setAlpha(alpha);
        paintStroke.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paintFill.setColorFilter(colorFilter);
        paintStroke.setColorFilter(colorFilter);
    }

    /**
     * Rounded corners and the outline-only style leave pixels undrawn, so the result is reported
     * as translucent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
