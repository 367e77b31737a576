/*
 * Model of a 16x2 character display fed by two pins, working in one of two modes. In simple mode,
 * isSplit is true: each incoming value is stored on its pin, and a value that splits into one part
 * per pin fills every pin at once. In advanced mode, each value is also run as a command that
 * prints text into a 32-character buffer or clears it, and getText returns that buffer. Theme
 * changes decide whether text is drawn light. isChanged reports a change when frequency, mode or
 * either line format leaves its default.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;
import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

public class LCD extends ColorMultiPinWidget implements FrequencyWidget {

    /**
     * Command words read by updateOnAdvancedModeValue: PRINT begins a four-part print command, and
     * CLEAR blanks the buffer.
     */
    public static final String PRINT = "p";
    public static final String CLEAR = "clr";

    private int frequency;
    private transient long lastRequestTS;
    private boolean textLight;
    private String textFormatLine1;
    private String textFormatLine2;
    private boolean advancedMode = false;
    /**
     * WIDTH*HEIGHT characters in row-major order, at index y*16+x. Every cell holds '\0' until
     * clearSymbols fills it with spaces.
     */
    private char[] symbols = new char[SIZE];

    public static final int WIDTH = 16;
    public static final int HEIGHT = 2;
    public static final int SIZE = 32;

    public LCD() {
        this(Color.WHITE);
    }

    public LCD(int color) {
        // HEIGHT, which is 2, is passed as the pin count. setHeight below sets the grid height
        // separately.
        super(WidgetType.LCD, HEIGHT);
        setWidth(8);
        setHeight(2);
        setColor(color);
        setFrequency(1000);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof LCD) {
            LCD lcd = (LCD) widget;
            this.advancedMode = lcd.advancedMode;
            this.textFormatLine1 = lcd.textFormatLine1;
            this.textFormatLine2 = lcd.textFormatLine2;
            this.textLight = lcd.textLight;
            // The symbols buffer is not copied, so the target keeps its own text.
            this.frequency = lcd.frequency;
        }
    }

    @Override
    public void initTheme(AppTheme newTheme) {
        super.initTheme(newTheme);

        // On a light theme, text is dark only when the colour equals the theme's light colour. On
        // a dark theme, text is light only when the colour equals the theme's dark colour. Any
        // other colour gets the opposite choice.
        if (newTheme.isLight()) {
            if (getColor() == newTheme.getLightColor()) {
                setTextLight(false);
            } else {
                setTextLight(true);
            }
        } else {
            if (getColor() == newTheme.getDarkColor()) {
                setTextLight(true);
            } else {
                setTextLight(false);
            }
        }
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean autoChange, List<ServerAction> serverActions, int dashId) {
        // Only when the parent reports a change is textLight reset to follow the new theme and an
        // UpdateWidgetAction for this dashboard added to serverActions, so the caller must pass a
        // list that accepts additions.
        boolean changed = super.changeTheme(oldTheme, newTheme, autoChange, serverActions, dashId);
        if (changed) {
            setTextLight(newTheme.isLight());
            serverActions.add(new UpdateWidgetAction(dashId, this));
        }
        return changed;
    }

    @Override
    public boolean isChanged(Project project) {
        if (frequency != 1000) {
            return true;
        }

        if (isAdvancedMode()) {
            return true;
        }

        // TextUtils.isEmpty treats null and "" alike, so unset formats count as default.
        if (!TextUtils.isEmpty(getTextFormatLine1())
                || !TextUtils.isEmpty(getTextFormatLine2())) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public boolean isSplit() {
        return !advancedMode;
    }

    @Override
    public void setValue(int dashId, PinType type, int pin, String value, boolean isEventorApp) {
        // A null value clears only the matching pin and returns before the advanced-mode step, so
        // the symbol buffer is left unchanged.
        if (value == null) {
            setOnePinValue(type, pin, null, isEventorApp);
            return;
        }

        // The raw value is stored on the matching pin first, then parsed as a command.
        if (advancedMode) {
            setOnePinValue(type, pin, value, isEventorApp);
            updateOnAdvancedModeValue(value);
            return;
        }

        int pinsCount = getPinsCount();
        // Example: with two pins, a value splitting into two parts that arrives on one of this
        // widget's pins puts part one on pin 0 and part two on pin 1. A value splitting into one
        // or three parts is stored whole on the matching pin only.
        String[] values = HardwareMessage.split(value);
        if (values.length == pinsCount) {
            // a split value is applied to all pins only when it comes from one of this widget's pins
            boolean skipOwnPinUpdate = true;
            for (int i = 0; i < pinsCount; i++) {
                if (type == getPinType(i) && pin == getPinIndex(i)) {
                    skipOwnPinUpdate = false;
                    break;
                }
            }

            // A value with the right part count from a pin this widget does not own is dropped,
            // not stored anywhere.
            if (!skipOwnPinUpdate) {
                for (int i = 0; i < pinsCount; i++) {
                    setValue(i, values[i]);
                }
            }
        } else {
            setOnePinValue(type, pin, value, isEventorApp);
        }
    }

    /**
     * Writes to every pin slot bound to this type and index, so duplicate bindings all get the
     * value. When nothing matches, the value is ignored.
     */
    private void setOnePinValue(PinType type, int pin, String value, boolean isEventorApp) {
        int pinsCount = getPinsCount();
        for (int i = 0; i < pinsCount; i++) {
            if (type == getPinType(i) && pin == getPinIndex(i)) {
                setValue(i, value);
            }
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

    public boolean isTextLight() {
        return textLight;
    }

    public void setTextLight(boolean textLight) {
        this.textLight = textLight;
    }

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    public String getTextFormatLine1() {
        return textFormatLine1;
    }

    public void setTextFormatLine1(String textFormatLine1) {
        this.textFormatLine1 = textFormatLine1;
    }

    public String getTextFormatLine2() {
        return textFormatLine2;
    }

    public void setTextFormatLine2(String textFormatLine2) {
        this.textFormatLine2 = textFormatLine2;
    }

    private void updateOnAdvancedModeValue(String value) {
        if (value == null || CLEAR.equals(value)) {
            // Fills every cell with spaces.
            clearSymbols();
            return;
        }

        String[] data = HardwareMessage.split(value);
        // A command needs four parts, such as p, 3, 1 and the text. Anything shorter, or a first
        // part other than PRINT, is ignored.
        if (data.length < 4) {
            return;
        }

        if (PRINT.equals(data[0])) {
            // isDigitsOnly rejects a minus sign, so a coordinate written as a negative number
            // skips the print.
            if (TextUtils.isDigitsOnly(data[1]) && TextUtils.isDigitsOnly(data[2])) {
                int x = NumberParser.parseInt(data[1], 0);
                int y = NumberParser.parseInt(data[2], 0);
                putText(x, y, data[3]);
            }
        }
    }

    private void clearSymbols() {
        for (int i = 0; i < SIZE; i++) {
            symbols[i] = ' ';
        }
    }

    private void putText(int x, int y, String text) {
        // Example: x 3, y 1 gives index 19, so a two-letter text fills cells 19 and 20 of the
        // second row. An x past 15 runs on into the next row, because the index is linear.
        int index = y * WIDTH + x;

        // An index above SIZE stops the print. An index equal to SIZE passes, but the length below
        // is then zero, so nothing is written.
        if (index < -text.length() || index > SIZE) {
            return;
        }

        String visibleText = text;
        // A negative index drops that many leading characters and starts writing at cell 0.
        if (index < 0) {
            visibleText = text.substring(Math.abs(index));
            index = 0;
        }

        // Clamps the write to the buffer end. At index 30, a five-letter text writes two letters
        // and the rest is cut.
        int length = Math.min(text.length(), SIZE - index);
        visibleText.getChars(0, length, symbols, index);
    }

    public String getText() {
        // All 32 cells with no line break between rows. Cells not yet printed or cleared hold
        // '\0'.
        return new String(symbols);
    }
}
