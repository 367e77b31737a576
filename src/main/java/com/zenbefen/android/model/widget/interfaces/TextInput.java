/*
 * Holds a one-pin text field's font size, hint and length limit, copies them from another text
 * input, and reports a change when any of them leaves its default (MEDIUM, an empty hint, 0)
 * before deferring to the superclass.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * A text field whose text is written to the pin; limit caps its length (0 = none).
 */
public class TextInput extends ColorOnePinWidget {

    private FontSize fontSize = FontSize.MEDIUM;
    private String hint;
    /**
     * Defaults to 0; isChanged treats any other value as a change.
     */
    private int limit;

    public TextInput() {
        super(WidgetType.TEXT_INPUT);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        // Only a TextInput source supplies these fields; any other widget leaves them as they
        // were.
        if (src instanceof TextInput) {
            TextInput srcInput = (TextInput) src;
            this.fontSize = srcInput.fontSize;
            this.hint = srcInput.hint;
            this.limit = srcInput.limit;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // TextUtils.isEmpty treats null and "" alike, so an unset hint is not a change.
        if (fontSize != FontSize.MEDIUM || !TextUtils.isEmpty(hint) || limit != 0) {
            return true;
        }
        return super.isChanged(project);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getLimit() {
        return limit;
    }
}
