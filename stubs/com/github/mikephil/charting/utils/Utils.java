// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextHeight(Paint paint, String text) {
        android.graphics.Rect bounds = new android.graphics.Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * Draws an x axis label below y; anchor.y of 0 puts the text top at y, 1 its bottom. The
     * paint's own alignment decides the horizontal placement.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, PointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = y - metrics.ascent - (metrics.descent - metrics.ascent) * anchor.y;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(text, x, baseline, paint);
            c.restore();
        } else {
            c.drawText(text, x, baseline, paint);
        }
    }
}
