/*
 * Shows a slider handle image with a shadow, using one of two strategies chosen by platform level.
 * On API 21 and later the handle is the view background and the shadow is native elevation. Below
 * that, the handle is the image content and the shadow is a bitmap rendered into the background,
 * so the image draws over its own blurred silhouette. That bitmap depends on the view's size, so
 * it is rebuilt on each size change from the stored colour and radius. The blur helper is released
 * on detach and created again on the next render.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.zenbefen.android.util.ColorUtils;

public class SliderThumbView extends AppCompatImageView {

    /**
     * Fixed once per process. Both setThumbDrawable and setShadow branch on it, and they must
     * agree, because the pre-21 shadow path reads the handle back through getDrawable.
     */
    private static final boolean ELEVATION_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Stored only on the pre-21 path so onSizeChanged can redraw the shadow. It starts at zero,
     * which makes that redraw return early until setShadow has been given a positive radius.
     */
    private float shadowRadius;
    private int shadowColor;
    private ColorUtils.ShadowHelper shadowHelper;

    public SliderThumbView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (shadowHelper != null) {
            shadowHelper.destroy();
            shadowHelper = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Elevation shadows follow the size without help; only the bitmap shadow needs rebuilding.
        if (!ELEVATION_SUPPORTED) {
            setShadow(shadowColor, shadowRadius);
        }
    }

    /**
     * The SRC_IN colour filter keeps each source pixel's alpha but replaces its colour with the
     * shadowColor field, giving a flat silhouette of the handle. As a side effect, the whole view
     * is switched to a software layer.
     */
    private Paint createShadowPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN));

        return paint;
    }

    public void setThumbDrawable(Drawable drawable) {
        if (ELEVATION_SUPPORTED) {
            setBackground(drawable);
        } else {
            setImageDrawable(drawable);
        }
    }

    @SuppressLint("NewApi")
    public void setShadow(int shadowColor, float shadowRadius) {
        if (ELEVATION_SUPPORTED) {
            // A negative radius becomes zero elevation.
            setElevation(Math.max(shadowRadius, 0));
        } else {
            // A non-positive radius returns before anything is stored, so padding, stored values
            // and background all keep their previous state.
            if (shadowRadius <= 0) {
                return;
            }
            // Padding by the radius on every side shrinks the image area, leaving room for the
            // blur around the handle inside the view bounds.
            this.setPaddingRelative((int) shadowRadius, (int) shadowRadius, (int) shadowRadius, (int) shadowRadius);

            if (shadowHelper == null) {
                shadowHelper = new ColorUtils.ShadowHelper(getContext());
            }

            // Stored before createShadowPaint runs, because that method reads the colour from the
            // field.
            this.shadowColor = shadowColor;
            this.shadowRadius = shadowRadius;

            Paint overlayPaint = createShadowPaint();
            Drawable drawable = getDrawable();
            if (drawable != null) {
                // Example: a 48 by 48 view with radius 4 rasterizes the handle at 40 by 40, then
                // draws it into a 48 by 48 bitmap at 4,4 to 44,44, matching the padded image area.
                int w = (int) (getWidth() - (shadowRadius * 2));
                int h = (int) (getHeight() - (shadowRadius * 2));

                Bitmap dBitmap = ColorUtils.drawableToBitmap(drawable, w, h);
                // A null bitmap leaves the previous background in place.
                if (dBitmap != null) {
                    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(dBitmap, new Rect(0, 0, w, h), new RectF(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius), overlayPaint);

                    // The helper's result becomes the background, which is drawn beneath the
                    // tinted-free image content.
                    Bitmap blurredShadow = shadowHelper.createShadow(bitmap, shadowRadius, shadowColor);

                    Drawable shadowDrawable = new BitmapDrawable(getResources(), blurredShadow);
                    setBackground(shadowDrawable);
                }
            }
        }
    }

}
