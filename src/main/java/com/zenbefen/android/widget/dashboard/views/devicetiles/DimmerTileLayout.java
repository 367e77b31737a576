/*
 * Draws a dimmer tile whose background is a fill color with a level bar on top, showing the pin
 * value as a percentage of the pin's min..max range. setAppTheme loads the palette, text styles,
 * suffix typeface and selection colors. bindActive or bindTemplate then fill in labels, icon,
 * colors and the bar, either from a live tile's split pin or from a fixed sample value for a
 * template preview. Taps go through a gesture detector that reports selected true and, 50 ms
 * later, false to the OnSelectedChangedListener, and updateSelected switches the tile into or out
 * of a flat selected look. For an active project, level changes are animated from currentProgress,
 * the last percent shown.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.span.BaselineShiftSpan;
import com.google.android.flexbox.FlexboxLayout;

import java.text.DecimalFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class DimmerTileLayout extends TileLayout {

    /**
     * Shared by bindPreview and formatValue; each sets the fraction digits from its template right
     * before formatting, because the last caller's settings otherwise stay on this instance.
     */
    private final DecimalFormat valueFormat = ValueFormatter.createDefaultFormat();

    private TextView deviceNameView;
    private ImageView iconView;
    private TextView valueView;
    private TextView titleView;

    /**
     * Bottom background layer, painted with the tile, palette or range color, or with offlineColor
     * while selected.
     */
    private GradientDrawable fillDrawable;
    /**
     * Top background layer: the level bar painted over fillDrawable.
     */
    private LevelProgressDrawable progressDrawable;

    /**
     * While true, touches are ignored and text, icon and fill use the selection colors.
     */
    private boolean selected = false;
    /**
     * Fill color used while selected; setAppTheme replaces it from the theme.
     */
    private int offlineColor = 0xFF888888;
    private int selectedTextColor = 0xFF000000;

    // 0 hides title and value, 1 shows only the value, otherwise both are shown
    private int labelMode = 2;
    private Typeface suffixTypeface;

    private ThemePalette palette;

    private OnSelectedChangedListener selectedChangedListener;
    private View.OnLongClickListener longClickListener;

    private GestureDetectorCompat gestureDetector;

    /**
     * Last percent shown by the bar, kept current by the animator and by non-animated binds;
     * animateProgress starts from it and sizes its duration by the distance to the target.
     */
    private int currentProgress = 0;
    /**
     * Upper bound in milliseconds for one level animation.
     */
    private int maxAnimationDuration = 400;
    private ValueAnimator animator;

    private FlexboxLayout contentLayout;
    private LinearLayout contentTextLayout;

    /**
     * Each animated frame is written to currentProgress as well as to the bar, so a cancelled
     * animation leaves currentProgress at the last frame drawn.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            currentProgress = (Integer) valueAnimator.getAnimatedValue();
            progressDrawable.setProgressPercent(currentProgress);
        }
    };

    public DimmerTileLayout(Context context) {
        super(context);
    }

    public DimmerTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimmerTileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child views looked up here stay null until inflation finishes, so the bind and theme
     * methods can only run after this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        deviceNameView = findViewById(R.id.device_name);

        contentLayout = findViewById(R.id.layout_content);
        contentTextLayout = findViewById(R.id.layout_content_text);

        iconView = findViewById(R.id.icon);
        valueView = findViewById(R.id.value);
        titleView = findViewById(R.id.title);
    }

    /**
     * Called from the TileLayout constructors, which run before this class's field initializers;
     * the fields set here have no initializers, so their values survive. Builds the two-layer
     * background, with the fill under the level bar, and the gesture detector that onTouchEvent
     * feeds.
     */
    @Override
    protected void init() {
        progressDrawable = new LevelProgressDrawable();
        fillDrawable = new GradientDrawable();

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                fillDrawable,
                progressDrawable});

        setBackground(layerDrawable);

        GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap is a short pulse: selected is reported now and unselected 50 ms later,
                // each only if a listener is set at that moment.
                dispatchSelected(true);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchSelected(false);
                    }
                }, 50);

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Long presses reach the listener from here, because onTouchEvent hands enabled
                // touches to the detector instead of to the default View handling.
                if (longClickListener != null) {
                    longClickListener.onLongClick(DimmerTileLayout.this);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };

        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        if (selected) {
            return false;
        }

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelAnimation();
    }

    /**
     * Loads per-theme values that the bind methods read later (palette, suffixTypeface,
     * offlineColor, selectedTextColor), so it must run before the first bind and again on each
     * theme change.
     */
    public void setAppTheme(AppTheme appTheme) {
        ThemeManager themeManager = ThemeManager.getInstance();

        DeviceTilesStyle tilesStyle = appTheme.widget.deviceTiles;
        this.palette = tilesStyle.getPallete(appTheme);

        themeManager.applyTextStyle(deviceNameView, appTheme, appTheme.getTextStyle(tilesStyle.getTemplateTitleTextStyle()));

        TextStyle titleStyle = appTheme.getTextStyle(tilesStyle.getTileTitleTextStyle());
        themeManager.applyTextStyle(titleView, appTheme, titleStyle);

        Context context = valueView.getContext();

        TextStyle valueStyle = appTheme.getTextStyle(tilesStyle.getTileValueTextStyle());
        themeManager.applyTextStyle(valueView, appTheme, valueStyle);

        TextStyle suffixStyle = appTheme.getTextStyle(tilesStyle.getTileSuffixTextStyle());
        suffixTypeface = themeManager.loadTypeface(context, suffixStyle.getFont(appTheme));

        offlineColor = appTheme.parseColor(tilesStyle.getOfflineColor(), tilesStyle.getOfflineAlpha());
        // Light themes use the theme's dark color for selected text and icon; other themes use its
        // light color.
        selectedTextColor = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
    }

    private void dispatchSelected(boolean selected) {
        if (selectedChangedListener != null) {
            selectedChangedListener.onSelectedChanged(this, selected);
        }
    }

    /**
     * Does nothing when the state is unchanged. Selecting cancels any animation, empties the bar,
     * fills with offlineColor, and paints all text and the icon in selectedTextColor. Deselecting
     * restores the icon tint and reruns bindValue, which restores text colors, fill, level color
     * and the bar. currentProgress is not reset on select, so an animated rebind starts from the
     * percent last reached before selection.
     */
    public void updateSelected(Project project, DimmerTileTemplate template, Tile tile, boolean selected) {
        if (this.selected == selected) {
            return;
        }

        this.selected = selected;

        if (selected) {
            cancelAnimation();
            progressDrawable.setProgressPercent(0);

            fillDrawable.setColor(offlineColor);
            deviceNameView.setTextColor(selectedTextColor);
            titleView.setTextColor(selectedTextColor);
            valueView.setTextColor(selectedTextColor);
            iconView.setColorFilter(selectedTextColor, PorterDuff.Mode.SRC_IN);
        } else {
            iconView.setColorFilter(template.getTextColor(), PorterDuff.Mode.SRC_IN);
            bindValue(project, tile, template, valueView, palette);
        }
    }

    /**
     * Binds a live tile and enables touch. labelMode is cached, so the title/value visibility
     * switch runs only when the mode changes. In mode 2 the template's tile-label flag further
     * shows or hides the title, and its text is set only then.
     */
    public void bindActive(Project project,
                           DimmerTileTemplate template,
                           Tile tile,
                           com.zenbefen.android.model.enums.TextAlignment textAlignment,
                           String deviceName,
                           String iconName, int labelMode, int maxDeviceNameLines) {
        setEnabled(true);

        if (this.labelMode != labelMode) {
            this.labelMode = labelMode;
            switch (this.labelMode) {
                case 0: {
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    titleView.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        bindValue(project, tile, template, valueView, palette);

        // A null iconName makes bindIcon use the template's own icon.
        bindIcon(template, iconName);

        // Max lines and visibility are compared before being set, to skip redundant view updates.
        if (deviceNameView.getMaxLines() != maxDeviceNameLines) {
            deviceNameView.setMaxLines(maxDeviceNameLines);
        }
        deviceNameView.setText(deviceName);
        if (template.isShowDeviceName()) {
            if (deviceNameView.getVisibility() != View.VISIBLE) {
                deviceNameView.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceNameView.getVisibility() == View.VISIBLE) {
                deviceNameView.setVisibility(View.GONE);
            }
        }
        deviceNameView.setGravity(textAlignment.getGravity());

        if (this.labelMode == 2) {
            if (template.isShowTileLabel()) {
                titleView.setText(template.getValueName());

                if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        // Justify content is changed, and a layout requested, only when the alignment maps to a
        // different value than the current one.
        int justifyContent = textAlignment.getFlexJustifyContent();
        if (contentLayout.getJustifyContent() != justifyContent) {
            contentLayout.setJustifyContent(justifyContent);
            SystemHelper.requestLayoutSafely(contentLayout);
        }
    }

    /**
     * Binds a template preview. Touch is disabled so onTouchEvent uses default handling, and the
     * value and bar come from bindPreview's fixed sample. The icon is always the template's own,
     * and an empty template name shows the hint string instead.
     */
    public void bindTemplate(DimmerTileTemplate template,
                             com.zenbefen.android.model.enums.TextAlignment textAlignment, int labelMode, int maxDeviceNameLines) {
        setEnabled(false);

        if (this.labelMode != labelMode) {
            this.labelMode = labelMode;
            switch (this.labelMode) {
                case 0: {
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    titleView.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    titleView.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        bindPreview(template, valueView, palette);

        bindIcon(template, null);

        if (deviceNameView.getMaxLines() != maxDeviceNameLines) {
            deviceNameView.setMaxLines(maxDeviceNameLines);
        }
        if (TextUtils.isEmpty(template.getName())) {
            deviceNameView.setText(R.string.hint_template);
        } else {
            deviceNameView.setText(template.getName());
        }
        deviceNameView.setGravity(textAlignment.getGravity());
        if (template.isShowDeviceName()) {
            if (deviceNameView.getVisibility() != View.VISIBLE) {
                deviceNameView.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceNameView.getVisibility() == View.VISIBLE) {
                deviceNameView.setVisibility(View.GONE);
            }
        }

        if (this.labelMode == 2) {
            if (template.isShowTileLabel()) {
                titleView.setText(template.getValueName());

                if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        int justifyContent = textAlignment.getFlexJustifyContent();
        if (contentLayout.getJustifyContent() != justifyContent) {
            contentLayout.setJustifyContent(justifyContent);
            SystemHelper.requestLayoutSafely(contentLayout);
        }
    }

    public OnSelectedChangedListener getOnSelectedChangedListener() {
        return selectedChangedListener;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener selectedChangedListener) {
        this.selectedChangedListener = selectedChangedListener;
    }

    /**
     * Kept separately because the gesture listener's onLongPress invokes it directly.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);

        longClickListener = l;
    }

    /**
     * Resolves the icon by name on each call, then tints it with the template text color using
     * SRC_IN, so only the icon's shape takes the color.
     */
    private void bindIcon(DimmerTileTemplate template, String iconName) {
        if (iconName == null) {
            iconName = template.getIconName();
        }
        int iconId = DeviceIcons.getIconRes(iconName, iconView.getContext());
        iconView.setImageResource(iconId);
        iconView.setColorFilter(template.getTextColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Turns the tile's split pin into fill color, value text and level bar. Without a pin, the
     * tile shows the tile color, an empty bar and empty text, and returns before text colors or
     * the bar animation are touched. This early return also guards bindProgress, which reads the
     * pin without a null check.
     */
    private void bindValue(Project project,
                           Tile tile,
                           DimmerTileTemplate template,
                           TextView textView, ThemePalette themePalette) {
        int tileColor = template.getTileColor();
        int textColor = template.getTextColor();

        int levelColor = template.getLevelColor();

        int color;
        String value = "";

        boolean mapped = false;
        SplitPin pin = tile.getSplitPin();
        if (pin == null) {
            fillDrawable.setColor(tileColor);
            progressDrawable.setProgressPercent(0);
            valueView.setText(R.string.empty);
            return;
        }

        String pinValue = pin.getValue();
        // A value counts only if its string is non-empty and SplitPin.isEmpty does not reject the
        // pin; otherwise the fill is the palette color for the tile color and the text stays
        // empty.
        if (!TextUtils.isEmpty(pinValue) && !SplitPin.isEmpty(pin)) {
            Value formValue = new Value(pinValue, pin.getPinType());

            // A null Value leaves the text empty and mapped false, so only the palette color is
            // applied.
            if (formValue.isNull()) {
                color = ColorUtils.getPaletteColor(themePalette, tileColor, true);
            } else {
                // Long and float values are mapped through the project's range for this device and
                // pin, then colored by where they fall between the pin's min and max. Other value
                // kinds get the palette color but are still formatted.
                if (formValue.isLong()) {
                    long longValue = ValueConverter.mapLongFromRange(project,
                            tile.getDeviceId(), pin, formValue.getLong());
                    color = ColorUtils.getRangeColor(pin.getMin(), pin.getMax(), longValue, tileColor, themePalette);
                } else if (formValue.isFloat()) {
                    float floatValue = ValueConverter.mapValueFromRange(project,
                            tile.getDeviceId(), pin, formValue);
                    color = ColorUtils.getRangeColor(pin.getMin(), pin.getMax(), floatValue, tileColor, themePalette);
                } else {
                    color = ColorUtils.getPaletteColor(themePalette, tileColor, true);
                }

                value = formatValue(project, tile, template, formValue);
                mapped = true;
            }
        } else {
            color = ColorUtils.getPaletteColor(themePalette, tileColor, true);
        }

        titleView.setTextColor(textColor);
        deviceNameView.setTextColor(textColor);
        textView.setTextColor(textColor);

        if (TextUtils.isEmpty(value)) {
            textView.setText(R.string.empty);
        } else {
            String suffix = template.getValueSuffix();
            // The suffix is added only to a mapped value. The spans run from the end of the value
            // text to the end of the builder, so they cover exactly the suffix, drawing it in
            // suffixTypeface at half size and shifted by BaselineShiftSpan(0.75).
            if (!TextUtils.isEmpty(suffix) && mapped) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(value);
                ssb.append(suffix);

                int start = value.length();
                int end = ssb.length();

                ssb.setSpan(new CalligraphyTypefaceSpan(suffixTypeface), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.5f), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new BaselineShiftSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                textView.setText(ssb);
            } else {
                textView.setText(value);
            }
        }

        fillDrawable.setColor(color);
        progressDrawable.setColor(levelColor);

        // The bar animates only for an active project; otherwise it jumps to the new level.
        bindProgress(tile, project.isActive());
    }

    /**
     * The level is the pin value minus min, over max minus min. Example: min 0, max 255 and value
     * "128" give 128 × 100 / 255 = 50.19, truncated to 50 percent.
     */
    private void bindProgress(Tile tile, boolean active) {
        SplitPin pin = tile.getSplitPin();
        float value = NumberParser.parseFloat(pin.getValue(), pin.getMin()) - pin.getMin();
        setProgressFraction(value, pin.getMax() - pin.getMin(), active);
    }

    /**
     * A zero range yields 0 percent without dividing. Otherwise the percent is truncated toward
     * zero and can leave 0..100 when the value lies outside the pin range: 300 over a range of 255
     * gives 117. The drawable clamps that to 100, while currentProgress keeps 117. The final
     * percent is set on the bar at once, and for an active project animateProgress then replays
     * the change from currentProgress.
     */
    private void setProgressFraction(float value, float range, boolean active) {
        if (Float.compare(range, 0) == 0) {
            progressDrawable.setProgressPercent(0);
            if (active) {
                animateProgress(0);
            } else {
                currentProgress = 0;
            }
            return;
        }

        int percent = (int) ((value * 100) / range);
        progressDrawable.setProgressPercent(percent);

        if (active) {
            animateProgress(percent);
        } else {
            currentProgress = percent;
        }
    }

    /**
     * Sets the bar directly, without animation and without updating currentProgress, so a later
     * animated bind starts from the previously recorded percent.
     */
    public void setProgress(int percent) {
        progressDrawable.setProgressPercent(percent);
    }

    /**
     * Shows a template without live data. The fixed sample 3.1415927 is formatted with the
     * template's fraction digits and suffix and colored with the palette tile color. The bar is
     * drawn as 3.1415927 out of a range of 10, which is 31 percent with no animation. Unlike
     * bindValue, the suffix is shown whenever it is non-empty.
     */
    private void bindPreview(DimmerTileTemplate template,
                             TextView textView, ThemePalette themePalette) {

        int tileColor = template.getTileColor();
        int textColor = template.getTextColor();

        int levelColor = template.getLevelColor();

        // Minimum and maximum are set to the same count, so the sample always shows exactly that
        // many decimals.
        valueFormat.setMinimumFractionDigits(template.getMaximumFractionDigits());
        valueFormat.setMaximumFractionDigits(template.getMaximumFractionDigits());

        String value = valueFormat.format(3.1415927F);
        String suffix = template.getValueSuffix();

        if (!TextUtils.isEmpty(suffix)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(value);
            ssb.append(suffix);

            int start = value.length();
            int end = ssb.length();

            ssb.setSpan(new CalligraphyTypefaceSpan(suffixTypeface), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.5f), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new BaselineShiftSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            textView.setText(ssb);
        } else {
            textView.setText(value);
        }

        int color = ColorUtils.getPaletteColor(themePalette, tileColor, true);

        titleView.setTextColor(textColor);
        deviceNameView.setTextColor(textColor);
        textView.setTextColor(textColor);

        fillDrawable.setColor(color);
        progressDrawable.setColor(levelColor);

        setProgressFraction(3.1415927F, 10, false);
    }

    /**
     * Fixes the number of decimals to the template's maximum and converts through ValueConverter
     * with the template's split pin, whereas the range mapping in bindValue uses the tile's pin.
     */
    private String formatValue(Project project, Tile tile,
                               DimmerTileTemplate template, Value value) {
        valueFormat.setMinimumFractionDigits(template.getMaximumFractionDigits());
        valueFormat.setMaximumFractionDigits(template.getMaximumFractionDigits());

        return ValueConverter.formatValue(project,
                tile.getDeviceId(), template.getSplitPin(), value, valueFormat);
    }

    /**
     * Cancels any running animation and animates from currentProgress at 40 ms per percent step,
     * capped by maxAnimationDuration. Example: 10 to 15 gives 200 ms, while 0 to 50 gives 2000,
     * capped at 400. A zero duration, from no change or a max of 0, sets the bar directly.
     */
    private void animateProgress(int value) {
        cancelAnimation();

        int duration = Math.min(maxAnimationDuration, 40 * Math.abs(value - currentProgress));
        if (duration > 0) {
            animator = ValueAnimator.ofInt(currentProgress, value);
            animator.addUpdateListener(updateListener);
            animator.setDuration(duration);
            animator.start();
        } else {
            progressDrawable.setProgressPercent(value);
        }
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    /**
     * Negative values fall back to 400 ms; 0 turns animation off, since every computed duration
     * becomes 0.
     */
    public void setMaxAnimationDuration(int maxAnimationDuration) {
        if (maxAnimationDuration < 0) {
            this.maxAnimationDuration = 400;
        } else {
            this.maxAnimationDuration = maxAnimationDuration;
        }
    }

    /**
     * The update listener is detached before cancel, so the cancelled animator no longer writes to
     * currentProgress or the bar; the animator reference itself is kept.
     */
    private void cancelAnimation() {
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }
    }

    /**
     * Receives the tile and its new state; a tap produces true followed by false 50 ms later.
     */
    public static interface OnSelectedChangedListener {
        void onSelectedChanged(DimmerTileLayout view, boolean isSelected);
    }

}
