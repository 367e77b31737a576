/*
 * Shows an icon key, bitmap, drawable or resource inside a themed rounded box and keeps every
 * image tinted with one color. applyTheme builds the background GradientDrawable and the tint from
 * the theme's input field style, then records the theme name so a later call with the same name
 * does nothing. Each image setter calls the superclass and then reapplies imageTint with SRC_IN,
 * which keeps the image's shape but replaces its colors. setImageZenbefenUri maps a key to a
 * resource through DeviceIcons and picks the on or off variant of pair icons by pairOff.
 */
package com.zenbefen.android.widget;

import com.zenbefen.android.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.util.AttributeSet;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.InputField;

/**
 * Button that selects and displays images by:
 * 1) Icons keys
 * 2) Bitmaps
 * 3) By drawable id
 * <p>
 * Applies styling for drawables and tints them
 */

public class ImagePickerButton extends BaseImageView {

    /**
     * Rebuilt when applyTheme gets a theme other than the last one applied; the constructors call
     * applyTheme, so it is non-null once
     * construction finishes.
     */
    private GradientDrawable backgroundDrawable;
    /**
     * Reapplied after every image change; it stays white until applyTheme or setImageColorFilter
     * replaces it.
     */
    private int imageTint = Color.WHITE;
    /**
     * Name of the last applied theme; null means none has been applied yet, so the first
     * applyTheme call always runs.
     */
    private String themeName = null;
    /**
     * Only read in setImageZenbefenUri, so changing it does not refresh an image that is already
     * shown.
     */
    private boolean pairOff = true;

    public ImagePickerButton(Context context) {
        super(context);
        initView();
    }

    public ImagePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImagePickerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Gives 6 dp padding on each side, then styles the view with the theme that is current at
     * construction.
     */
    private void initView() {
        int padding = (int) ThemeHelper.dpToPx(6.0f, getContext());
        setPaddingRelative(padding, padding, padding, padding);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    public void setPairOff(boolean pairOff) {
        this.pairOff = pairOff;
    }

    public void applyTheme(AppTheme appTheme) {
        // Themes are matched by name only, so a changed theme that keeps its name is not applied
        // again.
        if (themeName != null && TextUtils.equals(appTheme.getName(), themeName)) {
            return;
        }

        InputField inputTheme = appTheme.widgetSettings.inputField;

        int stroke = (int) ThemeHelper.dpToPx(inputTheme.getStrokeWidth(), getContext());
        int borderColor = appTheme.parseColor(inputTheme.getStrokeColor(), inputTheme.getStrokeAlpha());

        // A value of -1 means no background color and gives a transparent fill.
        int backgroundColor = inputTheme.getBackgroundColor() == -1 ? Color.TRANSPARENT : appTheme.parseColor(inputTheme.getBackgroundColor(), inputTheme.getBackgroundAlpha());

        float radius;
        // A percentage is taken of the edit text height dimension, not of this view's height; for
        // example, a 120 px height at 50 gives a 60 px radius. Otherwise the radius is read in dp.
        if (inputTheme.getCornerRadiusInPercent() != -1) {
            int height = getContext().getResources().getDimensionPixelSize(R.dimen.edittext_height);
            radius = (height * inputTheme.getCornerRadiusInPercent()) / 100;
        } else {
            radius = ThemeHelper.dpToPx(inputTheme.getCornerRadius(), getContext());
        }

        // A new drawable replaces the old one each time, so setBackgroundColor always acts on
        // whichever one this field holds now.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setStroke(stroke, borderColor);
        backgroundDrawable.setCornerRadius(radius);
        backgroundDrawable.setColor(backgroundColor);
        setBackground(backgroundDrawable);

        // Images take the color of the input field's text style.
        imageTint = appTheme.parseColor(appTheme.getTextStyle(inputTheme.getTextStyle()));
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
        themeName = appTheme.getName();
    }

    /**
     * Recolors the fill of the rounded background in place, so the stroke and corners stay,
     * instead of swapping in a plain color background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundDrawable.setColor(color);
        backgroundDrawable.invalidateSelf();
    }

    public void setImageColorFilter(int colorFilter) {
        this.imageTint = colorFilter;
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    public void setImageZenbefenUri(String uri) {
        // A null key skips the pair check and goes straight to getIconRes.
        if (uri != null && DeviceIcons.isPairIcon(uri)) {
            if (pairOff) {
                setImageResource(DeviceIcons.getPairOffIconRes(uri, getContext()));
            } else {
                setImageResource(DeviceIcons.getPairOnIconRes(uri, getContext()));
            }
        } else {
            setImageResource(DeviceIcons.getIconRes(uri, getContext()));
        }
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Every image setter from here on reapplies the tint after the superclass has set the image.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
    }
}
