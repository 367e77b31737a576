/*
 * Numeric edit field that takes its font and colour from the app theme, scales its text size from
 * a grid-supplied maximum, and can show a unit suffix after the value. Theme and size calls set
 * the font name and the pixel size; the size is applied later on the main thread when the change
 * arrives mid-layout. The suffix lives in three places that must agree: this field, the
 * DecimalInputFilter that validates keystrokes, and the rendered text. setValueText draws it in
 * half size, getValueText strips it, and onSelectionChanged keeps the cursor out of it.
 */
package com.zenbefen.android.widget.dashboard.views.numberinput;

import android.content.Context;
import android.os.Build;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.NumberInputStyle;
import com.zenbefen.android.widget.dashboard.DashboardGridLayout;
import com.zenbefen.android.widget.pin.NumberEditText;
import com.zenbefen.android.widget.span.BaselineShiftSpan;
import com.zenbefen.android.util.MainThreadPoster;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Number input edit text widget that styles itself using {@link NumberInputStyle}.
 *
 */
public class NumberInputEditText extends NumberEditText implements DashboardGridLayout.ThemeFontSizeable {

    private FontSize fontSize = FontSize.MEDIUM;
    /**
     * Upper bound in pixels that fontSize scales down from; 0 until setTextSizeMax is called,
     * which gives a text size of 0.
     */
    private float maxTextSize = 0;

    private String fontName;
    private MainThreadPoster textSizeDispatcher;
    /**
     * One reusable runnable that holds the latest deferred size, so several posts before it runs
     * all apply the most recent value.
     */
    private TextSizeUpdater textSizeUpdater = new TextSizeUpdater();
    /**
     * Kept so that setSuffix can update the same filter that createFilter handed to the base
     * class.
     */
    private DecimalInputFilter numberFilter;
    private String suffix;

    public NumberInputEditText(Context context) {
        super(context);
    }

    public NumberInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setEllipsize(TextUtils.TruncateAt.END);

        textSizeDispatcher = new MainThreadPoster();
    }

    @Override
    public void applyTheme(AppTheme theme) {
        NumberInputStyle numberInput = theme.widget.numberInput;
        TextStyle textStyle;
        // Without a number-input style, the generic input field text style is used instead.
        if (numberInput == null) {
            textStyle = theme.getTextStyle(theme.widgetSettings.inputField.getTextStyle());
        } else {
            textStyle = theme.getTextStyle(numberInput.getTextStyle());
        }
        ThemeManager.getInstance().applyTextStyle(this, theme, textStyle);

        if (numberInput == null) {
            // Fallback colour contrasts with the theme: dark text on a light theme, light text
            // otherwise.
            setTextColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        }

        fontName = textStyle.getFontName();
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;

        applyTextSize();
    }

    private void applyTextSize() {
        // The size is a fraction of the maximum. For example, maxTextSize 40 px with a factor of
        // 0.5 gives 20 px.
        float size = maxTextSize * fontSize.getLargeHeightFactor();

        if (Build.VERSION.SDK_INT > 18) {
            // Changing the text size during layout is deferred
            if (isInLayout()) {
                // Setting the size inside a layout pass would request another layout from within
                // the current one, so the size is posted to run after the pass.
                textSizeUpdater.setSize(size);
                textSizeDispatcher.post(textSizeUpdater);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void setTextSizeMax(float textSizeMax) {
        // Float.compare makes an unchanged maximum a no-op, NaN included, so the size is not
        // reapplied and no runnable is posted needlessly.
        if (Float.compare(maxTextSize, textSizeMax) == 0) {
            return;
        }

        this.maxTextSize = textSizeMax;

        applyTextSize();
    }

    @Override
    public String getThemeFont() {
        return fontName;
    }

    @Override
    protected NumberInputFilter createFilter(int maxBeforePoint, int maxAfterPoint) {
        numberFilter = new DecimalInputFilter(maxBeforePoint, maxAfterPoint);
        // A filter created after setSuffix still receives the current suffix.
        numberFilter.setSuffix(suffix);
        return numberFilter;
    }

    public void setSuffix(String suffix) {
        if (suffix == null && this.suffix == null) {
            return;
        }
        // TextUtils.equals also treats two nulls as equal, so both checks exit when nothing
        // changed.
        if (TextUtils.equals(suffix, this.suffix)) {
            return;
        }

        // Read before the suffix changes, because getValueText strips the suffix that is current
        // at the time of the call.
        String text = getValueText();
        this.suffix = suffix;
        // numberFilter is assigned only in createFilter, so this needs the filter to exist first.
        numberFilter.setSuffix(suffix);
        setValue(text);
    }

    @Override
    protected String getValueText() {
        if (TextUtils.isEmpty(suffix)) {
            return super.getValueText();
        } else {
            // replace removes every occurrence of the suffix, not only the trailing one.
            return super.getValueText().replace(suffix, "");
        }
    }

    @Override
    public void setValueText(CharSequence text) {
        if (text == null || suffix == null) {
            super.setValueText(text);
            return;
        }

        // For example, text "12" with suffix "kg" gives startPos 2 and endPos 4, so the spans
        // cover just "kg".
        int suffixLength = suffix.length();
        int startPos = text.length();
        int endPos = startPos + suffixLength;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text + suffix);
        // The suffix is drawn at half size and shifted by BaselineShiftSpan; EXCLUSIVE_INCLUSIVE
        // lets text typed right after the suffix join the span.
        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), startPos, endPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new BaselineShiftSpan(0.75f), startPos, endPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        super.setValueText(spannableStringBuilder);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (TextUtils.isEmpty(suffix)) {
            super.onSelectionChanged(selStart, selEnd);
            return;
        }

        // For example, "12kg" gives 4 - 2 = 2. A selection of (1,4) becomes (1,2), and (3,3)
        // becomes (2,2). The resulting callback falls within range and reaches super.
        int maxSelectionIndex = length() - suffix.length();
        if (selStart > maxSelectionIndex || selEnd > maxSelectionIndex) {
            if (selStart <= maxSelectionIndex) {
                Selection.setSelection(getText(), selStart, maxSelectionIndex);
            } else {
                Selection.setSelection(getText(), maxSelectionIndex, maxSelectionIndex);
            }
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    /**
     * Applies a deferred size on the main thread; posted only by applyTextSize when the view is in
     * layout.
     */
    private final class TextSizeUpdater implements Runnable {

        private float size;

        void setSize(float size) {
            this.size = size;
        }

        @Override
        public void run() {
            NumberInputEditText.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Accepts an edit only if the full resulting text still matches a number pattern with bounded
     * digit counts, plus the literal suffix when one is set.
     */
    protected static class DecimalInputFilter extends NumberInputFilter {

        private int integerDigits;
        private int decimalPlaces;
        private String suffix = null;
        private Pattern pattern;

        DecimalInputFilter(int integerDigits, int decimalPlaces) {
            super(integerDigits, decimalPlaces);

            this.integerDigits = integerDigits;
            // integerDigits is assigned first because the pattern built here embeds it.
            setFractionDigits(decimalPlaces);
        }

        @Override
        protected void setFractionDigits(int decimalPlaces) {
            super.setFractionDigits(decimalPlaces);
            this.decimalPlaces = decimalPlaces;

            if (TextUtils.isEmpty(suffix)) {
                // Optional minus, up to integerDigits digits, then an optional dot with up to
                // decimalPlaces digits, or else a lone optional dot. With 3 and 2, "-12.5" and "."
                // match, and "1234" does not.
                pattern = Pattern.compile("-?[0-9]{0," + integerDigits + "}+((\\.[0-9]{0," + decimalPlaces + "})?)|(\\.)?");
            } else {
                // Same number rule wrapped in a group, then the suffix quoted literally, so regex
                // characters in the suffix are not read as syntax. "12.5kg" matches for suffix
                // "kg".
                pattern = Pattern.compile("(-?[0-9]{0," + integerDigits + "}+((\\.[0-9]{0," + decimalPlaces + "})?)|(\\.)?)" + Pattern.quote(suffix));
            }
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;

            // Rebuilds the pattern with the stored digit limits so that the suffix takes effect at
            // once.
            if (TextUtils.isEmpty(suffix)) {
                pattern = Pattern.compile("-?[0-9]{0," + integerDigits + "}+((\\.[0-9]{0," + decimalPlaces + "})?)|(\\.)?");
            } else {
                pattern = Pattern.compile("(-?[0-9]{0," + integerDigits + "}+((\\.[0-9]{0," + decimalPlaces + "})?)|(\\.)?)" + Pattern.quote(suffix));
            }
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            String part = source.subSequence(start, end).toString();

            // Returning null keeps the source text unchanged, the InputFilter way of accepting an
            // edit.
            if (dest.length() == 0) {
                // Anything is accepted into an empty field
                return null;
            }

            if (suffix != null) {
                int suffixStart = dest.length() - suffix.length();

                // Edits inside the suffix are rejected
                if (dstart > suffixStart || dend > suffixStart) {
                    if (TextUtils.isEmpty(source)) {
                        // For a deletion, returning the removed range puts the original characters
                        // back, which cancels the delete; for an insertion, "" drops the typed
                        // text.
                        return dest.subSequence(dstart, dend);
                    } else {
                        return "";
                    }
                }
            }

            // Builds the text the edit would produce. For example, typing "3" at index 2 of "12kg"
            // gives "123kg".
            String newVal
                    = dest.subSequence(0, dstart).toString()
                    + part
                    + dest.subSequence(dend, dest.length()).toString();

            Matcher matcher = pattern.matcher(newVal);
            if (matcher.matches()) {
                return null;
            }

            if (TextUtils.isEmpty(source)) {
                return dest.subSequence(dstart, dend);
            } else {
                return "";
            }
        }
    }
}
