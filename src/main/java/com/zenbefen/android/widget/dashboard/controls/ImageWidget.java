/*
 * Shows an Image widget's picture from its id string, which is either a URL (http, https or file)
 * loaded through Picasso or a drawable name looked up at runtime. All work happens in
 * onWidgetBound, and the theme and data hooks do nothing. A colour overlay either tints with an
 * SRC_IN filter or paints a gradient, but only when the project palette has gradients and the
 * colour is a gradient marker. URL images get the gradient through VerticalGradientTransform, and
 * drawables through ColorUtils.createGradientBitmap. Each branch resets the filter or image so
 * state from an earlier binding does not carry over.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Image;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Arrays;

/**
 * Widget for showing an image. Either image source is specific image id or url.
 */
public class ImageWidget extends WidgetAdapter {

    public ImageWidget() {
        super(AppResources.LayoutResources.control_image);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        super.onWidgetBound(view, project, widget);
        ImageView imageView = (ImageView) view.findViewById(AppResources.IdResources.image);

        //taking image id from widget. we store either drawable or url as id there
        Image imageWidget = (Image) widget;
        String imgId = imageWidget.getImageId();

        // For a null or empty id, the pending Picasso request is cancelled so a late download
        // cannot fill the view, then the filter and bitmap are cleared.
        if (TextUtils.isEmpty(imgId)) {
            Picasso.with(view.getContext()).cancelRequest(imageView);
            imageView.clearColorFilter();
            imageView.setImageBitmap(null);
            return;
        }

        // Only these three prefixes count as a URL; anything else, for example "ic_star", is
        // treated as a drawable name.
        if (imgId.startsWith("http://") || imgId.startsWith("https://") || imgId.startsWith("file://")) {
            //id is a url
            if (imageWidget.isColorOverlay()) {
                int color = imageWidget.getColor();
                ThemePalette palette = ThemeManager.getInstance().getThemeForProject(project).getPalette();
                // A gradient is used only when the palette supports gradients and ColorUtils marks
                // the colour as a gradient. The filter is cleared because the gradient is baked
                // into the bitmap.
                if (palette.hasGradients() && ColorUtils.isGradientColor(color)) {
                    imageView.clearColorFilter();
                    int[] grads = ColorUtils.getGradientColors(color, palette);
                    Picasso.with(view.getContext())
                            .load(imgId).transform(new VerticalGradientTransform(grads))
                            .into(imageView);
                } else {
                    //load base image (may be loaded from cache)
                    Picasso.with(view.getContext()).load(imgId).into(imageView);
                    //apply color filter over the base image
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                //load base image (may be loaded from cache)
                Picasso.with(view.getContext()).load(imgId).into(imageView);
                //clear color filter
                imageView.clearColorFilter();
            }

            return;
        }

        // Cancels any URL load still in flight before showing a drawable, otherwise an older
        // request finishing later would replace it.
        Picasso.with(view.getContext()).cancelRequest(imageView);

        // getIdentifier returns 0 when no drawable has that name, which leads to the blank image
        // branch below.
        int resId = view.getResources().getIdentifier(imgId, "drawable", view.getContext().getPackageName());
        if (resId != 0) {
            if (imageWidget.isColorOverlay()) {
                int color = imageWidget.getColor();
                ThemePalette palette = ThemeManager.getInstance().getThemeForProject(project).getPalette();
                if (palette.hasGradients()) {
                    imageView.clearColorFilter();
                    // Four extreme int values select gradients: MIN_VALUE gives warm, MIN_VALUE +
                    // 1 gives warm reversed, MAX_VALUE gives cold and MAX_VALUE - 1 gives cold
                    // reversed. Any other colour tints the drawable with SRC_IN.
                    if (color == Integer.MIN_VALUE) {
                        imageView.setImageBitmap(ColorUtils.createGradientBitmap(imageView.getContext(), resId, palette.getWarmGradient()));
                    } else if (color == Integer.MAX_VALUE) {
                        imageView.setImageBitmap(ColorUtils.createGradientBitmap(imageView.getContext(), resId, palette.getColdGradient()));
                    } else if (color == -2147483647) {
                        imageView.setImageBitmap(ColorUtils.createGradientBitmap(imageView.getContext(), resId, palette.getWarmGradientReversed()));
                    } else if (color == 2147483646) {
                        imageView.setImageBitmap(ColorUtils.createGradientBitmap(imageView.getContext(), resId, palette.getColdGradientReversed()));
                    } else {
                        imageView.setImageResource(resId);
                        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    imageView.setImageResource(resId);
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                // clear color filter from prev
                imageView.clearColorFilter();
                imageView.setImageResource(resId);
            }
        } else {
            imageView.clearColorFilter();
            imageView.setImageBitmap(null);
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        //do nothing
    }

    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
        //do nothing
    }

    /**
     * Picasso transformation that returns a gradient-applied copy and recycles the source, so
     * ColorUtils.applyGradient must return a new bitmap rather than the source.
     */
    private static final class VerticalGradientTransform implements Transformation {

        private final int[] colors;

        VerticalGradientTransform(int[] colors) {
            this.colors = colors;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = ColorUtils.applyGradient(source, colors);
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso's cache key includes the colours, so different gradients over the same URL
            // are cached separately; colours {1, 2} give "verticalGradient([1, 2])".
            return "verticalGradient(" + Arrays.toString(colors) + ")";
        }

    }

    @Override
    public void recycle(View root) {
        //do nothing
    }

}
