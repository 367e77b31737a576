/*
 * Fills one dashboard tile view: a device name line, an optional label line and a value line,
 * drawn over a background color. bindTemplate shows a placeholder number for a template preview,
 * while bindTile shows a device's live pin value, with the background taken from the palette by
 * where the value falls in the pin's min/max range. Both methods reload cached theme data
 * (palette, colors, pixel text sizes, suffix typeface) only when the theme name changes. They then
 * apply the display mode, the value and the name before the label, font size and alignment.
 * Pressing the tile scales it up and blocks clicks, and releasing it undoes both.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.PageTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.palette.ThemePalette;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.ColorUtils;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.span.BaselineShiftSpan;
import com.zenbefen.android.widget.swipe.Pressable;

import java.text.DecimalFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

class DeviceTileHolder extends RecyclerView.ViewHolder implements Pressable {

    private TextView deviceNameView;
    private TextView titleView;
    private TextView valueView;

    /**
     * Palette of the current theme, passed to ColorUtils whenever a background color is picked
     * from the tile's template color.
     */
    private ThemePalette palette;

    /**
     * Name of the theme whose values are cached in the fields below; it is null until the first
     * bind, so the first bind always loads the theme.
     */
    private String themeName;
    /**
     * lightTheme chooses between darkColor and lightColor as the text color on offline tiles;
     * offlineColor is the background of those tiles.
     */
    private boolean lightTheme = false;
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;
    private int offlineColor = Color.GRAY;

    /**
     * Value text sizes in pixels; these defaults only last until the first theme load replaces
     * them.
     */
    private int largeTextSize = 10;
    private int mediumTextSize = 20;

    /**
     * Font for the value suffix, wrapped in a CalligraphyTypefaceSpan when the suffix is appended.
     */
    private Typeface typeface;
    /**
     * Last display mode applied to the views; because it starts at 2, a first bind in mode 2 skips
     * the visibility switch and leaves the label and value visibility as inflated.
     */
    private int displayMode = 2;

    /**
     * One formatter shared by the placeholder and live paths; its fraction digits are set again
     * before every format, so one tile's precision never carries over to the next.
     */
    private DecimalFormat decimalFormat = ValueFormatter.createDefaultFormat();

    /**
     * The three child views are looked up once here, and every later bind reuses them.
     */
    DeviceTileHolder(View itemView) {
        super(itemView);
        deviceNameView = (TextView) itemView.findViewById(AppResources.IdResources.device_name);
        titleView = (TextView) itemView.findViewById(AppResources.IdResources.title);
        valueView = (TextView) itemView.findViewById(AppResources.IdResources.value);
    }

    /**
     * Preview binding for a template with no device: the value is a placeholder and an empty
     * template name falls back to a hint string.
     */
    public void bindTemplate(PageTileTemplate tile, String themeName,
                             int displayMode, TextAlignment textAlignment, int nameMaxLines) {
        //apply theme
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            // Theme lookups and style application run only when the theme name differs from the
            // cached one; recycled holders with the same theme skip all of this.
            ThemeManager themeManager = ThemeManager.getInstance();
            AppTheme appTheme = themeManager.getTheme(themeName);
            DeviceTilesStyle widgetStyle = appTheme.widget.deviceTiles;

            this.palette = widgetStyle.getPallete(appTheme);

            this.darkColor = widgetStyle.getDarkColor(appTheme);
            this.lightColor = widgetStyle.getLightColor(appTheme);
            this.offlineColor = appTheme.parseColor(widgetStyle.getOfflineColor(), widgetStyle.getOfflineAlpha());

            this.lightTheme = appTheme.isLight();
            this.themeName = themeName;

            themeManager.applyTextStyle(deviceNameView, appTheme, appTheme.getTextStyle(widgetStyle.getTemplateTitleTextStyle()));

            themeManager.applyTextStyle(titleView, appTheme, appTheme.getTextStyle(widgetStyle.getTileTitleTextStyle()));

            Context context = valueView.getContext();

            // Theme sizes in dp are converted to pixels and truncated to int (37.5 px becomes 37);
            // they are later applied with COMPLEX_UNIT_PX, so they are not scaled a second time.
            this.largeTextSize = (int) ThemeHelper.dpToPx(appTheme.getLargeTextSize(), context);
            this.mediumTextSize = (int) ThemeHelper.dpToPx(appTheme.getMediumTextSize(), context);

            themeManager.applyTextStyle(valueView, appTheme, appTheme.getTextStyle(widgetStyle.getTileValueTextStyle()));
            this.typeface = themeManager.loadTypeface(context, appTheme.getTextStyle(widgetStyle.getTileSuffixTextStyle()).getFont(appTheme));
        }

        //apply display mode
        if (this.displayMode != displayMode) {
            // The mode is cached so visibilities change only on a switch: 0 hides label and value,
            // 1 hides only the label, and any other value shows both.
            this.displayMode = displayMode;
            switch (displayMode) {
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

        //apply value
        applyPlaceholderValue(tile, valueView, palette);

        //apply name
        if (deviceNameView.getMaxLines() != nameMaxLines) {
            // Max lines is set only when it differs, which avoids a needless relayout on rebind.
            deviceNameView.setMaxLines(nameMaxLines);
        }
        if (TextUtils.isEmpty(tile.getName())) {
            deviceNameView.setText(AppResources.StringResources.hint_template);
        } else {
            deviceNameView.setText(tile.getName());
        }
        // Visibility is written only when it actually changes; hidden names use GONE so they take
        // no space.
        if (tile.isShowDeviceName()) {
            if (deviceNameView.getVisibility() != View.VISIBLE) {
                deviceNameView.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceNameView.getVisibility() == View.VISIBLE) {
                deviceNameView.setVisibility(View.GONE);
            }
        }

        // Only mode 2 lets the per-tile label flag decide; in other modes the label stays as the
        // mode switch left it. The label text is set only when it is shown.
        if (displayMode == 2) {
            if (tile.isShowTileLabel()) {
                titleView.setText(tile.getValueName());
                if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        //apply font size
        FontSize fontSize = tile.getFontSize();
        // Only LARGE picks the large size; any other size, including a null one, falls through to
        // the medium size.
        if (fontSize == FontSize.LARGE) {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
        } else { //medium is default
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        }

        // All three lines share the alignment's gravity.
        int gravity = textAlignment.getGravity();
        titleView.setGravity(gravity);
        valueView.setGravity(gravity);
        deviceNameView.setGravity(gravity);
    }

    /**
     * Live binding for one device tile. The name shown is the deviceName argument, with no hint
     * fallback, and showOffline lets an offline device override the value coloring.
     */
    public void bindTile(Project project, Tile item, PageTileTemplate tile, String themeName,
                         int displayMode, TextAlignment textAlignment, int nameMaxLines, boolean showOffline, String deviceName) {
        //apply theme
        if (this.themeName == null || !TextUtils.equals(themeName, this.themeName)) {
            ThemeManager themeManager = ThemeManager.getInstance();
            AppTheme appTheme = themeManager.getTheme(themeName);
            DeviceTilesStyle widgetStyle = appTheme.widget.deviceTiles;

            this.palette = widgetStyle.getPallete(appTheme);

            this.darkColor = widgetStyle.getDarkColor(appTheme);
            this.lightColor = widgetStyle.getLightColor(appTheme);
            this.offlineColor = appTheme.parseColor(widgetStyle.getOfflineColor(), widgetStyle.getOfflineAlpha());

            this.lightTheme = appTheme.isLight();
            this.themeName = themeName;

            themeManager.applyTextStyle(deviceNameView, appTheme, appTheme.getTextStyle(widgetStyle.getTemplateTitleTextStyle()));

            themeManager.applyTextStyle(titleView, appTheme, appTheme.getTextStyle(widgetStyle.getTileTitleTextStyle()));

            Context context = valueView.getContext();

            this.largeTextSize = (int) ThemeHelper.dpToPx(appTheme.getLargeTextSize(), context);
            this.mediumTextSize = (int) ThemeHelper.dpToPx(appTheme.getMediumTextSize(), context);

            themeManager.applyTextStyle(valueView, appTheme, appTheme.getTextStyle(widgetStyle.getTileValueTextStyle()));
            this.typeface = themeManager.loadTypeface(context, appTheme.getTextStyle(widgetStyle.getTileSuffixTextStyle()).getFont(appTheme));
        }

        //apply display mode
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            switch (displayMode) {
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

        //apply value
        applyTileValue(project, item, tile, valueView, palette);

        //apply name
        if (deviceNameView.getMaxLines() != nameMaxLines) {
            deviceNameView.setMaxLines(nameMaxLines);
        }
        // deviceName is shown as given; an empty or null value gives an empty line rather than the
        // template hint.
        deviceNameView.setText(deviceName);
        if (tile.isShowDeviceName()) {
            if (deviceNameView.getVisibility() != View.VISIBLE) {
                deviceNameView.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceNameView.getVisibility() == View.VISIBLE) {
                deviceNameView.setVisibility(View.GONE);
            }
        }

        // This runs after applyTileValue on purpose, so it overwrites the value-based background
        // and text colors. An offline tile shows an empty value on offlineColor, with dark text on
        // light themes and light text otherwise.
        if (showOffline && !item.isOnline()) {
            valueView.setText(AppResources.StringResources.empty);
            itemView.setBackgroundColor(offlineColor);
            if (lightTheme) {
                titleView.setTextColor(darkColor);
                deviceNameView.setTextColor(darkColor);
                valueView.setTextColor(darkColor);
            } else {
                titleView.setTextColor(lightColor);
                deviceNameView.setTextColor(lightColor);
                valueView.setTextColor(lightColor);
            }
        }

        // Label handling matches bindTemplate: it applies only in mode 2 and follows the
        // template's label flag.
        if (displayMode == 2) {
            if (tile.isShowTileLabel()) {
                titleView.setText(tile.getValueName());
                if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        //apply font size
        FontSize fontSize = tile.getFontSize();
        if (fontSize == FontSize.LARGE) {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
        } else { //medium is default
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        }

        int gravity = textAlignment.getGravity();
        titleView.setGravity(gravity);
        valueView.setGravity(gravity);
        deviceNameView.setGravity(gravity);
    }

    /**
     * Sets the background, text colors and value text from the device's split pin, using template
     * colors when the tile has no pin.
     */
    @SuppressWarnings("deprecation")
    private void applyTileValue(Project project, Tile tile, PageTileTemplate templ, TextView valueView, ThemePalette palette) {
        // tileBg is the template's configured color and is handed to ColorUtils, which resolves it
        // against the palette.
        int tileBg = templ.getTileColor();
        int tileTextColor = templ.getTextColor();

        SplitPin splitPin = tile.getSplitPin();
        // A tile without a split pin gets the raw template background and an empty value, and no
        // palette lookup happens.
        if (splitPin == null) {
            itemView.setBackgroundColor(tileBg);
            titleView.setTextColor(tileTextColor);
            deviceNameView.setTextColor(tileTextColor);
            valueView.setTextColor(tileTextColor);
            this.valueView.setText(AppResources.StringResources.empty);
            return;
        }

        String value = "";
        int bgColor;
        boolean showValueSuffix = false;

        String tileValue = splitPin.getValue();
        // A value is shown only when the pin holds a non-empty string and SplitPin.isEmpty is
        // false; otherwise the background is the plain palette color and the value stays empty.
        if (!TextUtils.isEmpty(tileValue) && !SplitPin.isEmpty(splitPin)) {
            // The raw string is parsed using the pin type. A null result still colors the tile but
            // leaves value empty, so no suffix is shown.
            Value val = new Value(tileValue, splitPin.getPinType());
            if (val.isNull()) {
                bgColor = ColorUtils.getPaletteColor(palette, tileBg, true);
            } else { //not null value
                // Long and float values are first mapped through the project and device range, and
                // the result is colored between the pin's min and max; any other type gets the
                // plain palette color.
                if (val.isLong()) {
                    long mappedValue = ValueConverter.mapLongFromRange(project, tile.getDeviceId(), splitPin, val.getLong());
                    bgColor = ColorUtils.getLongRangeColor(splitPin.getMin(), splitPin.getMax(), mappedValue, tileBg, palette);
                } else if (val.isFloat()) {
                    float mappedValue = ValueConverter.mapValueFromRange(project, tile.getDeviceId(), splitPin, val);
                    bgColor = ColorUtils.getFloatRangeColor(splitPin.getMin(), splitPin.getMax(), mappedValue, tileBg, palette);
                } else {
                    bgColor = ColorUtils.getPaletteColor(palette, tileBg, true);
                }
                // Only a non-null value produces text, and only then may the suffix be appended.
                value = formatValue(project, tile, templ, val);
                showValueSuffix = true;
            }
        } else {
            bgColor = ColorUtils.getPaletteColor(palette, tileBg, true);
        }

        itemView.setBackgroundColor(bgColor);

        titleView.setTextColor(tileTextColor);
        deviceNameView.setTextColor(tileTextColor);
        valueView.setTextColor(tileTextColor);

        // An empty value sets the empty string resource, so text from a previous bind of this
        // recycled view is cleared.
        if (TextUtils.isEmpty(value)) {
            valueView.setText(AppResources.StringResources.empty);
        } else {
            String suffix = templ.getValueSuffix();
            if (!TextUtils.isEmpty(suffix) && showValueSuffix) {
                // The suffix is appended after the value and styled from value.length() to the
                // end. For "21.5" plus "°C", the spans cover indices 4 to 6 and make the suffix
                // half size, in the suffix font, with a 0.75 baseline shift.
                SpannableStringBuilder spannable = new SpannableStringBuilder(value);
                spannable.append(suffix);
                int start = value.length();
                int end = spannable.length();
                // SPAN_EXCLUSIVE_INCLUSIVE keeps text inserted before the suffix out of the span,
                // and text added after it inside the span.
                spannable.setSpan(new CalligraphyTypefaceSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.setSpan(new BaselineShiftSpan(0.75f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                valueView.setText(spannable);
            } else {
                valueView.setText(value);
            }
        }
    }

    /**
     * Shows a fixed placeholder number in the template's precision and always uses the palette
     * color for the background.
     */
    @SuppressWarnings("deprecation")
    private void applyPlaceholderValue(PageTileTemplate templ, TextView valueView, ThemePalette palette) {
        int tileBg = templ.getTileColor();
        int tileTextColor = templ.getTextColor();

        // Setting the minimum and maximum to the same count fixes the digits shown. With 2, pi
        // formats as 3.14 in the format's decimal symbol; with 0 it formats as 3.
        decimalFormat.setMinimumFractionDigits(templ.getMaximumFractionDigits());
        decimalFormat.setMaximumFractionDigits(templ.getMaximumFractionDigits());

        String value = decimalFormat.format((float) Math.PI);
        String suffix = templ.getValueSuffix();
        // Unlike the live path, the suffix is always added here when the template defines one.
        if (!TextUtils.isEmpty(suffix)) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(value);
            spannable.append(suffix);
            int start = value.length();
            int end = spannable.length();
            spannable.setSpan(new CalligraphyTypefaceSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new BaselineShiftSpan(0.75f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            valueView.setText(spannable);
        } else {
            valueView.setText(value);
        }

        // The placeholder background never depends on a value; it is always the palette resolution
        // of the template color.
        int bgColor = ColorUtils.getPaletteColor(palette, tileBg, true);

        itemView.setBackgroundColor(bgColor);

        titleView.setTextColor(tileTextColor);
        deviceNameView.setTextColor(tileTextColor);
        valueView.setTextColor(tileTextColor);
    }

    /**
     * Fixes the fraction digits to the template's count and then delegates to ValueConverter. The
     * device id comes from the item, but the split pin passed is the template's.
     */
    private String formatValue(Project project, Tile item, PageTileTemplate tile, Value val) {
        decimalFormat.setMinimumFractionDigits(tile.getMaximumFractionDigits());
        decimalFormat.setMaximumFractionDigits(tile.getMaximumFractionDigits());
        return ValueConverter.formatValue(project, item.getDeviceId(), tile.getSplitPin(), val, decimalFormat);
    }

    @Override
    public void onPressed() {
        // Clicks are blocked while pressed, and the tile grows to 110% over the platform's short
        // animation time.
        itemView.setClickable(false);
        ViewCompat.animate(itemView).scaleX(1.1f).scaleY(1.1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }

    @Override
    public void onReleased() {
        // Clicks are re-enabled and the scale animates back to 100% with the same duration.
        itemView.setClickable(true);
        ViewCompat.animate(itemView).scaleX(1f).scaleY(1f)
                .setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }
}
