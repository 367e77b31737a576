// Stand-in for the chart library (renamed v3 copy): only what the project calls, with plain working bodies.
package com.zenbefen.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }
}
