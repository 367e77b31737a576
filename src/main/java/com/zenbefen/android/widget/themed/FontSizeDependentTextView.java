/*
 * A single-line themed text view whose pixel text size is a maximum size times the current
 * FontSize factor. Changing either value goes through applyTextSize. During a layout pass,
 * applyTextSize posts a reusable runnable on a MainThreadPoster instead of resizing at once.
 * Detaching cancels a pending update.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.widget.dashboard.DashboardGridLayout;

public class FontSizeDependentTextView extends ThemedTextView implements DashboardGridLayout.ThemeFontSizeable {

    private MainThreadPoster sizeHelper;
    private TextSizeUpdater sizeUpdater;

    private FontSize fontSize = FontSize.MEDIUM;
    /**
     * The text sizes to 0 px until setTextSizeMax supplies a maximum.
     */
    private float textSizeMax = 0.0f;
    private String themeFont;

    public FontSizeDependentTextView(Context context) {
        super(context);

        sizeUpdater = new TextSizeUpdater();

        initialize();
    }

    public FontSizeDependentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        sizeUpdater = new TextSizeUpdater();

        initialize();
    }

    public FontSizeDependentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Cancels a deferred resize so it doesn't run after the view leaves the window.
        sizeHelper.removeCallbacks(sizeUpdater);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize size) {
        this.fontSize = size;
        applyTextSize();
    }

    private void applyTextSize() {
        // Above API 18, a resize requested during layout is posted rather than applied mid-pass.
        // For example, a maximum of 40 px with a factor of 0.5 queues 20 px.
        if (Build.VERSION.SDK_INT > 18) {
            if (isInLayout()) {
                sizeUpdater.setSize(textSizeMax * fontSize.getFactor());
                sizeHelper.post(sizeUpdater);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMax * fontSize.getFactor());
            }
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMax * fontSize.getFactor());
        }
    }

    @Override
    public void setTextSizeMax(float maxTextSize) {
        // Equal values, as judged by Float.compare, return early to avoid a redundant resize.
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

        /**
         * Keeps only the latest size, so the most recent request wins when the posted runnable
         * runs.
         */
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
