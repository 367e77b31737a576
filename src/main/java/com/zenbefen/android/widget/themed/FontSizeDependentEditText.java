/*
 * A single-line emoji edit text whose pixel text size is a maximum size scaled by a FontSize
 * factor. setTextSizeMax and setFontSize both go through applyTextSize. If a layout pass is
 * running, applyTextSize hands the size to a reusable runnable posted on a MainThreadPoster rather
 * than changing the size mid-layout. applyTheme styles the field and records the theme font name
 * for getThemeFont.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.os.Build;
import android.support.text.emoji.widget.EmojiAppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.DashboardGridLayout;

public class FontSizeDependentEditText extends EmojiAppCompatEditText implements DashboardGridLayout.ThemeFontSizeable {

    private MainThreadPoster sizeHelper;
    /**
     * One reusable updater holds only the latest size, so several posts made before it runs all
     * apply the most recent value.
     */
    private TextSizeUpdater sizeUpdater;

    private FontSize fontSize = FontSize.MEDIUM;
    /**
     * Stays 0 until setTextSizeMax is called, so the computed size is 0 px until then.
     */
    private float textSizeMax = 0.0f;
    private String themeFont;

    public FontSizeDependentEditText(Context context) {
        super(context);

        sizeUpdater = new TextSizeUpdater();

        initialize();
    }

    public FontSizeDependentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set before initialize in every constructor, so the updater always exists before any size
        // change.
        sizeUpdater = new TextSizeUpdater();

        initialize();
    }

    public FontSizeDependentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        sizeUpdater = new TextSizeUpdater();

        initialize();
    }

    private void initialize() {
        setMaxLines(1);

        sizeHelper = new MainThreadPoster();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops a pending size update so it doesn't run after detach.
        sizeHelper.removeCallbacks(sizeUpdater);
    }

    public void applyTheme(AppTheme appTheme, InputField inputFieldStyle) {
        ThemeHelper.styleEditText(this, appTheme, inputFieldStyle);
        // Stores the font name of the text style the input field uses; it is null until this runs.
        themeFont = appTheme.getTextStyle(inputFieldStyle.getTextStyle()).getFontName();
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize size) {
        this.fontSize = size;
        applyTextSize();
    }

    private void applyTextSize() {
        float textSize = computeTextSize();
        // isInLayout is checked only above API 18. During a layout pass the size change is
        // deferred, because setting it would request another layout in the middle of the current
        // one.
        if (Build.VERSION.SDK_INT > 18) {
            if (isInLayout()) {
                sizeUpdater.setSize(textSize);
                sizeHelper.post(sizeUpdater);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Computes text size in pixels
     *
     * @return computed text size in pixels
     */
    protected float computeTextSize() {
        // For example, a maximum of 40 px with a factor of 0.75 gives 30 px.
        return textSizeMax * fontSize.getFactor();
    }

    /**
     * Gets max text size in pixels
     *
     * @return text size in pixels
     */
    protected float getTextSizeMax() {
        return textSizeMax;
    }

    @Override
    public void setTextSizeMax(float maxTextSize) {
        // Float.compare skips identical values, including repeated NaN, so unchanged values cause
        // no resize.
        if (Float.compare(this.textSizeMax, maxTextSize) == 0) {
            return;
        }
        this.textSizeMax = maxTextSize;
        applyTextSize();
    }

    @Override
    public String getThemeFont() {
        return themeFont;
    }

    private final class TextSizeUpdater implements Runnable {

        private float size;

        public void setSize(float size) {
            this.size = size;
        }

        @Override
        public void run() {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

    }
}
