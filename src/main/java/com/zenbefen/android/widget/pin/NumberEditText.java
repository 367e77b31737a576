/*
 * Edits a single number, switching between integer and decimal entry according to the type of pin
 * it is bound to. An appended NumberInputFilter rejects keystrokes that would break the allowed
 * digit pattern. A TextWatcher reports every non-empty edit to the OnValueChangedListener.
 * Programmatic writes detach that watcher around setText so they do not echo back as user edits,
 * and they report explicitly where needed. When forcedMinMax is on, the value is clamped to
 * minValue..maxValue on focus loss and on the back key; the format field, chosen by the mode,
 * decides how clamped, rounded and hinted values are written.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.util.ValueFormatter;

import org.apache.commons.lang3.ArrayUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Editable number field.
 *
 */
public class NumberEditText extends AppCompatEditText {

    public interface OnValueChangedListener {
        /**
         * Fires when value of NumberEditText changes.
         * @param numberEditText current NumberEditText
         * @param newValue new value
         */
        void onValueChanged(NumberEditText numberEditText, float newValue);
    }

    private OnValueChangedListener valueListener;
    /**
     * Points at integerFormat in integer mode or at a fresh fraction format in decimal mode; it is
     * null until init runs.
     */
    private DecimalFormat format;
    /**
     * Created in the field initializer, so it exists before init runs and applyIntegerMode can
     * assign it to format.
     */
    private DecimalFormat integerFormat = ValueFormatter.createIntegerFormat();

    private boolean signed = true;

    /**
     * When 1, getValue passes maxValue instead of minValue to the parser, and roundValue adds 0.5
     * instead of subtracting it.
     */
    private int type = 0;
    private boolean decimalMode = false;
    /**
     * Checked by updateFromWidget and updateFromPin; applyWidgetPin and applySplitPin reset it to
     * false.
     */
    private boolean updatesBlocked = false;

    private float minValue = 0f;
    private float maxValue = 255f;
    /**
     * Off by default, so no clamping happens until setForcedMinMax(true) is called.
     */
    private boolean forcedMinMax = false;

    private NumberInputFilter digitsFilter;

    public NumberEditText(Context context) {
        super(context);
        init();
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberEditText, 0, 0);
        try {
            // type and signed must be read before init, because applyIntegerMode picks the input
            // type from signed.
            type = a.getInteger(R.styleable.NumberEditText_type, 0);
            signed = a.getBoolean(R.styleable.NumberEditText_signed, true);
        } finally {
            a.recycle();
        }

        init();
    }

    public NumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberEditText, 0, 0);
        try {
            type = a.getInteger(R.styleable.NumberEditText_type, 0);
            signed = a.getBoolean(R.styleable.NumberEditText_signed, true);
        } finally {
            a.recycle();
        }

        init();
    }

    public void clampToRange() {
        // The value is read before any rewrite and replaced by the bound that was crossed, so the
        // listener below receives the clamped value; for example, with min 0, max 255 and text
        // 300, the text becomes the formatted 255 and the listener gets 255.
        float newValue = getValue();

        if (forcedMinMax) {
            if (Float.compare(newValue, minValue) < 0) {
                newValue = minValue;
                // Detaching the watcher keeps setValueText from firing its own listener call, so
                // the single notification comes at the end.
                removeTextChangedListener(textWatcher);
                String newValueString = format.format(newValue);
                setValueText(newValueString);
                setSelection(newValueString.length());
                addTextChangedListener(textWatcher);
            } else if (Float.compare(newValue, maxValue) > 0) {
                newValue = maxValue;
                removeTextChangedListener(textWatcher);
                String newValueString = format.format(newValue);
                setValueText(newValueString);
                setSelection(newValueString.length());
                addTextChangedListener(textWatcher);
            }
            // An empty field is refilled with the formatted value that getValue produced for it,
            // so the field never stays blank while clamping is on.
            if (TextUtils.isEmpty(getValueText())) {
                removeTextChangedListener(textWatcher);
                String newValueString = format.format(newValue);
                setValueText(newValueString);
                setSelection(newValueString.length());
                addTextChangedListener(textWatcher);
            }
        }

        // The listener fires even when clamping is off or nothing changed, so every focus loss or
        // back key reports the current value.
        if (valueListener != null) {
            valueListener.onValueChanged(this, newValue);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key action is not checked, so each back key event that reaches this method, down and
        // up alike, triggers a clamp.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clampToRange();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (!focused) {
            // Clamping runs before super, so the text is already final when focus listeners are
            // notified.
            clampToRange();
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void setType(int type) {
        // The value is only stored; the current text is not reparsed or rounded.
        this.type = type;
    }

    public void updateHint() {
        // The hint shows minValue in the current mode's format, so this must be called again after
        // a mode or bound change.
        setHint(format.format(minValue));
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        // Only the new lower bound is checked, the text is rewritten with the watcher detached,
        // and the listener is not called.
        if (forcedMinMax && Float.compare(getValue(), minValue) < 0) {
            removeTextChangedListener(textWatcher);
            String newValueString = format.format(minValue);
            setValueText(newValueString);
            setSelection(newValueString.length());
            addTextChangedListener(textWatcher);
        }
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        // Works like setMinValue but for the upper bound, and it does not notify the listener
        // either.
        if (forcedMinMax && Float.compare(getValue(), maxValue) > 0) {
            removeTextChangedListener(textWatcher);
            String newValueString = format.format(maxValue);
            setValueText(newValueString);
            setSelection(newValueString.length());
            addTextChangedListener(textWatcher);
        }
    }

    public void setForcedMinMax(boolean forcedMinMax) {
        this.forcedMinMax = forcedMinMax;
        // When enabled, this clamps the current text at once, like clampToRange, but it neither
        // refills an empty field nor notifies the listener.
        float newValue = getValue();

        if (forcedMinMax) {
            if (Float.compare(newValue, minValue) < 0) {
                newValue = minValue;
                removeTextChangedListener(textWatcher);
                String newValueString = format.format(newValue);
                setValueText(newValueString);
                setSelection(newValueString.length());
                addTextChangedListener(textWatcher);
            } else if (Float.compare(newValue, maxValue) > 0) {
                newValue = maxValue;
                removeTextChangedListener(textWatcher);
                String newValueString = format.format(newValue);
                setValueText(newValueString);
                setSelection(newValueString.length());
                addTextChangedListener(textWatcher);
            }
        }
    }

    public void setDigitsAfterZero(int digits) {
        // The filter's pattern is rebuilt at once. The format follows only in decimal mode, but
        // applyDecimalMode later reads the digit count back from the filter, so the setting is
        // kept for when decimal mode is applied.
        digitsFilter.setFractionDigits(digits);
        if (decimalMode) {
            format.setMaximumFractionDigits(digits);
        }
    }

    protected void init() {
        // Defaults to four integer and two fraction digits; createFilter is protected, so a
        // subclass can choose other limits.
        digitsFilter = createFilter(4, 2);
        //adding filters for proper input in EditText field.

        setFilters(ArrayUtils.add(getFilters(), digitsFilter));

        // Starts in integer mode without rounding, which also sets format; this must happen before
        // anything formats text.
        setIntegerMode(false);

        // The watcher is attached last, after the filters and the mode are in place.
        addTextChangedListener(textWatcher);
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return valueListener;
    }

    public void setOnValueChangedListener(OnValueChangedListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setDecimalMode(boolean roundCurrentValue) {
        // roundValue acts only in integer mode, so once decimal mode is applied the text is left
        // as typed.
        applyDecimalMode();

        if (roundCurrentValue) {
            roundValue();
        }
    }

    public void applyTheme(AppTheme theme) {
        //styling resets padding, so it is saved and restored around it
        int paddingLeft = getPaddingStart();
        int paddingRight = getPaddingEnd();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        ThemeHelper.styleEditText(this, theme, theme.widgetSettings.inputRangeField);

        // Start and end paddings are restored with setPaddingRelative, so each value goes back to
        // the same side in right-to-left layouts.
        setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);

        setIncludeFontPadding(false);
    }

    public void setIntegerMode(boolean roundCurrentValue) {
        // Switching mode first means roundValue sees decimalMode as false and can rewrite a
        // fractional value.
        applyIntegerMode();

        if (roundCurrentValue) {
            roundValue();
        }
    }

    public void applyWidgetPin(OnePinWidget onePinWidget) {
        // A null widget, a negative pin index or a missing pin type all fall back to integer mode.
        if (onePinWidget != null && onePinWidget.getPinIndex() >= 0 && onePinWidget.getPinType() != null) {
            PinType pinType = onePinWidget.getPinType();
            if (pinType == PinType.VIRTUAL) {
                // The mode changes without rounding the text, unlike in updateFromWidget.
                applyDecimalMode();
            } else {
                applyIntegerMode();
            }
        } else {
            applyIntegerMode();
        }

        // Clearing the block lets updateFromWidget and updateFromPin act again.
        updatesBlocked = false;
    }

    public void applySplitPin(SplitPin pin) {
        // Makes the same choice as applyWidgetPin, with SplitPin.isNotEmpty deciding whether the
        // pin is empty.
        if (SplitPin.isNotEmpty(pin)) {
            PinType pinType = pin.getPinType();
            if (pinType == PinType.VIRTUAL) {
                applyDecimalMode();
            } else {
                applyIntegerMode();
            }
        } else {
            applyIntegerMode();
        }

        updatesBlocked = false;
    }

    private void applyIntegerMode() {
        decimalMode = false;
        // The shared integer format instance is reused, so format and the whole-number path of
        // setValue write with the same formatter.
        format = integerFormat;

        if (signed) {
            // Signed mode allows a minus sign on the keyboard; the decimal flag is left off.
            this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            this.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    private void applyDecimalMode() {
        decimalMode = true;
        // A new fraction format is made on each call and limited to the filter's current fraction
        // digits, so the format and the filter agree.
        format = ValueFormatter.createFractionFormat();
        int digits = digitsFilter.getFractionDigits();
        format.setMaximumFractionDigits(digits);

        if (signed) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
    }

    private void roundValue() {
        // Rounds only in integer mode, and only when the value has a fractional part.
        if (!decimalMode && needsRounding()) {
            float newValue = getValue();

            String newValueString;
            // Type 1 shifts the value by +0.5 and other types by -0.5 before the integer format
            // writes it; for 2.3 that means formatting 2.8 or 1.8.
            if (type == 1) {
                newValueString = format.format(newValue + 0.5f);
            } else {
                newValueString = format.format(newValue - 0.5f);
            }
            // Text that parses to 0 is replaced by format(0f), so every zero outcome is written
            // the same way.
            if (NumberParser.parseFloat(newValueString, 1f) == 0f) {
                newValueString = format.format(0f);
            }

            // The watcher is detached so the rewrite is reported once, below, instead of through
            // afterTextChanged.
            removeTextChangedListener(textWatcher);
            setValueText(newValueString);
            addTextChangedListener(textWatcher);

            if (valueListener != null) {
                //use the value parsed back from the new text
                valueListener.onValueChanged(this, getValue());
            }

            // The cursor moves to the end only while the field has focus, and never for empty
            // text.
            if (isFocused() && !TextUtils.isEmpty(newValueString)) {
                setSelection(newValueString.length());
            }
        }
    }

    private boolean needsRounding() {
        float value = getValue();
        // Math.round returns an int, so 2.5 gives 3, which differs from 2.5, while 4.0 gives 4,
        // which does not; values beyond the int range also compare unequal.
        return Float.compare(Math.round(value), value) != 0;
    }

    public void updateFromWidget(OnePinWidget onePinWidget) {
        // While updatesBlocked is set, the pin type is ignored.
        if (updatesBlocked) {
            return;
        }

        // The mode changes, with rounding, only when it differs from what the pin needs: VIRTUAL
        // needs decimal mode, while any other type or an empty pin needs integer mode.
        if (onePinWidget.isPinNotEmpty()) {
            PinType pinType = onePinWidget.getPinType();
            if (pinType == PinType.VIRTUAL) {
                if (!decimalMode) {
                    setDecimalMode(true);
                }
            } else {
                if (decimalMode) {
                    setIntegerMode(true);
                }
            }
        } else {
            if (decimalMode) {
                setIntegerMode(true);
            }
        }
    }

    public void updateFromPin(Pin pin) {
        if (updatesBlocked) {
            return;
        }

        // Applies the same rules as updateFromWidget, with Pin.isNotEmptyPin deciding whether the
        // pin is empty.
        if (Pin.isNotEmptyPin(pin)) {
            PinType pinType = pin.getType();
            if (pinType == PinType.VIRTUAL) {
                if (!decimalMode) {
                    setDecimalMode(true);
                }
            } else {
                if (decimalMode) {
                    setIntegerMode(true);
                }
            }
        } else {
            if (decimalMode) {
                setIntegerMode(true);
            }
        }
    }

    public float getValue() {
        // Parses the raw text, passing maxValue as the second argument when type is 1 and minValue
        // otherwise.
        return NumberParser.parseFloat(getValueText(), type == 1 ? maxValue : minValue);
    }

    public void setValue(String value) {
        // Text set this way does not reach the listener; the cursor then moves to the end unless
        // the text is empty.
        removeTextChangedListener(textWatcher);
        setValueText(value);
        addTextChangedListener(textWatcher);
        if (!TextUtils.isEmpty(value)) {
            setSelection(value.length());
        }
    }

    public String getValueAsString() {
        return getValueText();
    }

    public void setValue(float value) {
        //detect if value is integer
        String newValueString;
        // Whole numbers use integerFormat even in decimal mode, so 3.0 is written by the integer
        // format while 3.25 uses format.
        if (Float.compare(Math.round(value), value) == 0) {
            newValueString = integerFormat.format(value);
        } else {
            newValueString = format.format(value);
        }
        this.setValue(newValueString);
    }

    protected String getValueText() {
        return getText().toString();
    }

    public void setValueText(CharSequence value) {
        // Unlike setValue, this does not detach the watcher, so non-empty text set here reaches
        // the listener unless the caller has removed the watcher first.
        this.setText(value);
    }

    protected NumberInputFilter createFilter(int integerDigits, int fractionDigits) {
        return new NumberInputFilter(integerDigits, fractionDigits);
    }

    //filter to prevent using not proper symbols. eg entering 4 symbols after comma when allowed only two.
    public static class NumberInputFilter implements InputFilter {

        private int integerDigits;
        private int fractionDigits;
        /**
         * Rebuilt by setFractionDigits; the integer limit stays fixed from the constructor.
         */
        private Pattern pattern;

        protected NumberInputFilter(int integerDigits, int fractionDigits) {
            this.integerDigits = integerDigits;
            setFractionDigits(fractionDigits);
        }

        protected void setFractionDigits(int fractionDigits) {
            this.fractionDigits = fractionDigits;
            // Accepts an optional minus sign, up to integerDigits digits, and an optional dot
            // followed by up to fractionDigits digits; the alternative after the bar also accepts
            // a lone dot or the empty string. With limits 4 and 2, 12.34 and -. match, while
            // 12.345, 12345 and 1,5 do not.
            this.pattern = Pattern.compile("-?[0-9]{0," + integerDigits + "}+((\\.[0-9]{0," + fractionDigits + "})?)|(\\.)?");
        }

        int getFractionDigits() {
            return fractionDigits;
        }

        @Override
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
            String newString = source.subSequence(sourceStart, sourceEnd).toString();
            // An empty field accepts any insertion without checking, so text put into an empty
            // field is not limited by the pattern.
            if (dest.length() == 0) {
                return null;
            }
            // The candidate is the field as it would look after the edit: the text before the
            // replaced range, then the new characters, then the text after it.
            String outputText = dest.subSequence(0, destStart).toString()
                    + newString
                    + dest.subSequence(destEnd, dest.length()).toString();

            Matcher matcher = pattern.matcher(outputText);
            if (matcher.matches()) {
                return null;
            }
            // An empty source means a deletion, and returning the deleted range puts it back;
            // deleting the dot from 1234.5 is undone because 12345 has five integer digits.
            if (TextUtils.isEmpty(source)) {
                return dest.subSequence(destStart, destEnd);
            }
            // Otherwise the inserted characters are dropped, so typing 5 after 12.34 leaves the
            // text unchanged.
            return "";
        }
    }

    //notifies the listener only when the text is not empty
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String stringValue = s.toString();

            if (!TextUtils.isEmpty(stringValue)) {
                // The value comes from getValue, which reads the view's current text rather than s
                // and parses it with the same bound argument.
                float newValue = getValue();

                if (valueListener != null) {
                    valueListener.onValueChanged(NumberEditText.this, newValue);
                }
            }
        }
    };
}
