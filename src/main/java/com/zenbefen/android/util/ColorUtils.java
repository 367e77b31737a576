package com.zenbefen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.themes.palette.ThemePalette;

/**
 * Colour helpers for widgets. A widget colour is either a plain ARGB colour or one of four
 * sentinel values that stand for a gradient of the theme palette: Integer.MIN_VALUE the warm
 * gradient, Integer.MAX_VALUE the cold one, MIN_VALUE + 1 and MAX_VALUE - 1 their reversed copies.
 * Value-dependent colours pick the point of the gradient where the value lies between min and max.
 */
public final class ColorUtils {

    public static final int WARM_GRADIENT = Integer.MIN_VALUE;
    public static final int COLD_GRADIENT = Integer.MAX_VALUE;
    public static final int WARM_GRADIENT_REVERSED = Integer.MIN_VALUE + 1;
    public static final int COLD_GRADIENT_REVERSED = Integer.MAX_VALUE - 1;

    private ColorUtils() {
    }

    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Profile JSON keeps colours as RGBA ints; the app uses ARGB.
     */
    public static int decodeColor(int rgba) {
        return Integer.rotateRight(rgba, 8);
    }

    public static int encodeColor(int argb) {
        return Integer.rotateLeft(argb, 8);
    }

    /**
     * The status bar shows the colour a little darker.
     */
    public static int toStatusBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    //------------------------------- palette colours -------------------------------

    public static boolean isGradient(int color) {
        return color == WARM_GRADIENT || color == COLD_GRADIENT
                || color == WARM_GRADIENT_REVERSED || color == COLD_GRADIENT_REVERSED;
    }

    public static boolean isGradientColor(int color) {
        return isGradient(color);
    }

    /**
     * Palette colours are the gradient sentinels: they only have a value through a palette.
     */
    public static boolean isPaletteColor(int color) {
        return isGradient(color);
    }

    /**
     * The palette gradient a sentinel stands for, or null for a plain colour or a palette without
     * that gradient.
     */
    public static int[] resolveGradient(int color, ThemePalette palette) {
        if (palette == null) {
            return null;
        }
        switch (color) {
            case WARM_GRADIENT:
                return palette.getWarmGradient();
            case COLD_GRADIENT:
                return palette.getColdGradient();
            case WARM_GRADIENT_REVERSED:
                return palette.getWarmGradientReversed();
            case COLD_GRADIENT_REVERSED:
                return palette.getColdGradientReversed();
            default:
                return null;
        }
    }

    /**
     * The gradient's colours, or the colour alone when it is no gradient (or the palette has none).
     */
    public static int[] getGradientColors(int color, ThemePalette palette) {
        int[] gradient = resolveGradient(color, palette);
        if (gradient == null || gradient.length == 0) {
            return new int[]{color};
        }
        return gradient;
    }

    public static int[] getPaletteColors(int color, ThemePalette palette) {
        return getGradientColors(color, palette);
    }

    /**
     * A single colour for a widget colour: a plain colour as it is, a gradient by its first colour
     * (low) or its last one.
     */
    public static int getPaletteColor(ThemePalette palette, int color, boolean low) {
        int[] colors = getGradientColors(color, palette);
        return low ? colors[0] : colors[colors.length - 1];
    }

    /**
     * The colour for value between min and max: a plain colour as it is, a gradient at the value's
     * place (min at the first colour, max at the last), blending neighbouring colours.
     */
    public static int getGradientColor(float min, float max, float value, int color, ThemePalette palette) {
        int[] colors = getGradientColors(color, palette);
        if (colors.length == 1) {
            return colors[0];
        }
        float fraction = max == min ? 0f : (value - min) / (max - min);
        fraction = Math.max(0f, Math.min(1f, fraction));
        float position = fraction * (colors.length - 1);
        int index = (int) Math.floor(position);
        if (index >= colors.length - 1) {
            return colors[colors.length - 1];
        }
        return blend(colors[index], colors[index + 1], position - index);
    }

    public static int getRangeColor(float min, float max, float value, int color, ThemePalette palette) {
        return getGradientColor(min, max, value, color, palette);
    }

    public static int getLongRangeColor(float min, float max, long value, int color, ThemePalette palette) {
        return getGradientColor(min, max, value, color, palette);
    }

    public static int getFloatRangeColor(float min, float max, float value, int color, ThemePalette palette) {
        return getGradientColor(min, max, value, color, palette);
    }

    public static int interpolateColor(float min, float max, float value, int color, ThemePalette palette) {
        return getGradientColor(min, max, value, color, palette);
    }

    private static int blend(int from, int to, float fraction) {
        int a = Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    //------------------------------- bitmaps -------------------------------

    /**
     * The drawable drawn into a w x h bitmap, or null when the size is empty.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
        if (drawable == null || w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap's shape (its alpha) filled with a top-to-bottom gradient of the colours.
     */
    public static Bitmap applyGradient(Bitmap source, int[] colors) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (colors == null || colors.length == 0) {
            return result;
        }
        if (colors.length == 1) {
            paint.setColor(colors[0]);
        } else {
            paint.setShader(new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP));
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return result;
    }

    public static Bitmap createGradientBitmap(Context context, int resId, int[] colors) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        if (source == null) {
            Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
            source = drawableToBitmap(drawable, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
        }
        Bitmap result = applyGradient(source, colors);
        source.recycle();
        return result;
    }

    /**
     * The bitmap scaled to w x h and filled with the colours as applyGradient does.
     */
    public static Bitmap tintBitmap(Bitmap source, int w, int h, int[] colors) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, w), Math.max(1, h), true);
        Bitmap result = applyGradient(scaled, colors);
        if (scaled != source) {
            scaled.recycle();
        }
        return result;
    }

    /**
     * Makes blurred shadows of shapes, for views that have no elevation.
     */
    public static final class ShadowHelper {

        public ShadowHelper(Context context) {
        }

        /**
         * Called when the view goes away; the helper keeps nothing between calls to release.
         */
        public void destroy() {
        }

        /**
         * The shape (alpha) of the bitmap, blurred by radius pixels, in the shadow colour.
         */
        public Bitmap createShadow(Bitmap bitmap, float radius, int color) {
            Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (radius > 0) {
                blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            }
            int[] offset = new int[2];
            Bitmap alpha = bitmap.extractAlpha(blurPaint, offset);

            Bitmap shadow = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shadow);
            Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorPaint.setColor(color);
            canvas.drawBitmap(alpha, offset[0], offset[1], colorPaint);
            alpha.recycle();
            return shadow;
        }
    }
}
