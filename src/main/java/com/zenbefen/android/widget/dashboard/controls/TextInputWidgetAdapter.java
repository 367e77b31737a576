/*
 * Binds a text input widget to an edit field whose enter, done or send action stores the typed
 * text in the model and, when a pin and callback exist, sends it as a write action.
 * applyWidgetData creates a TextInputListener and keeps it in a view tag. setViewListener gives it
 * the callback, onWidgetBound gives it the project id and widget, and recycle releases it.
 * onWidgetBound casts that tag directly, so applyWidgetData must have run on the same view first.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.LayoutResources;
import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TextInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.themed.FontSizeDependentEditText;

/**
 * Control adapter to hold data for {@link com.zenbefen.android.model.widget.interfaces.TextInput}
 *
 */
public class TextInputWidgetAdapter extends WidgetAdapter {

    public TextInputWidgetAdapter() {
        super(LayoutResources.control_text_input);
    }

    /**
     * Sets the maximum length while reusing the filter array. A LengthFilter already present is
     * swapped into its slot and the method returns. Otherwise a copy one element longer gets the
     * new filter at its end, and a null array becomes a single-filter array.
     */
    private static void applyLengthLimit(EditText editText, int maxLength) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        InputFilter[] filters = editText.getFilters();
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] instanceof InputFilter.LengthFilter) {
                    filters[i] = lengthFilter;
                    return;
                }
            }

            InputFilter[] inputFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, inputFilters, 0, filters.length);
            inputFilters[filters.length] = lengthFilter;
            editText.setFilters(inputFilters);
        } else {
            editText.setFilters(new InputFilter[]{lengthFilter});
        }
    }

    @Override
    protected void applyWidgetData(Context context, @NonNull View itemView, Project project, @NonNull Widget widget) {
        //register listener on input

        EditText editText = (EditText) itemView.findViewById(IdResources.input);

        TextInputListener editorActionListener = new TextInputListener();
        editText.setOnEditorActionListener(editorActionListener);
        // setViewListener, onWidgetBound and recycle all find this listener through the same tag
        // id the terminal adapter uses.
        editText.setTag(IdResources.tag_terminal_listener, editorActionListener);
    }

    /**
     * Attaches the callback only when a listener is already in the tag.
     */
    @Override
    public void setViewListener(@NonNull View itemView, WidgetCallback callback) {
        super.setViewListener(itemView, callback);

        View input = itemView.findViewById(IdResources.input);
        if (input != null) {
            Object listener = input.getTag(IdResources.tag_terminal_listener);
            if (listener instanceof TextInputListener) {
                ((TextInputListener) listener).setActionListener(callback);
            }
        }
    }

    @Override
    public void onWidgetBound(@NonNull View itemView, @NonNull Project project, @NonNull Widget widget) {
        bindTitle(itemView, widget);

        TextInput textInput = (TextInput) widget;
        final FontSizeDependentEditText editText = (FontSizeDependentEditText) itemView.findViewById(IdResources.input);

        editText.setTextColor(textInput.getColor());

        //set hint before setting limit
        String hint = TextUtils.isEmpty(textInput.getHint())
                ? editText.getResources().getString(StringResources.hint_input_hint) : textInput.getHint();
        editText.setHint(hint);
        // A limit of 0 means unlimited and is passed as Integer.MAX_VALUE; a limit of 20 installs
        // a 20-character filter.
        applyLengthLimit(editText, textInput.getLimit() == 0 ? Integer.MAX_VALUE : textInput.getLimit());

        TextInputListener editorActionListener = (TextInputListener) editText.getTag(IdResources.tag_terminal_listener);
        // Rebinding here keeps actions on a reused view pointed at the current widget and project.
        editorActionListener.setInput(project.getId(), textInput);

        editText.setText(textInput.getValue());

        FontSize fontSize = textInput.getFontSize();
        if (editText.getFontSize() != fontSize) {
            editText.setFontSize(fontSize);
        }
    }

    /**
     * After release, actions from the recycled view are ignored until the next bind sets a new
     * input.
     */
    @Override
    public void recycle(@NonNull View itemView) {
        View input = itemView.findViewById(IdResources.input);
        if (input != null) {
            Object listener = input.getTag(IdResources.tag_terminal_listener);
            if (listener instanceof TextInputListener) {
                input.setTag(IdResources.tag_terminal_listener, null);
                ((TextInputListener) listener).release();
            }
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        FontSizeDependentEditText editText = (FontSizeDependentEditText) rootView.findViewById(IdResources.input);
        // The widget-specific style comes first, and the general input-field settings are used
        // when the theme has none.
        InputField inputField = appTheme.widget.textInput;
        if (inputField == null) {
            inputField = appTheme.widgetSettings.inputField;
        }
        editText.applyTheme(appTheme, inputField);
        editText.setFontSize(((TextInput) widget).getFontSize());
    }

    /**
     * Holds the widget and project id set on each bind, plus the callback from setViewListener.
     */
    private static class TextInputListener implements TextView.OnEditorActionListener {

        private TextInput input;
        private int projectId;
        private WidgetCallback actionListener;

        public void setInput(int projectId, TextInput input) {
            this.projectId = projectId;
            this.input = input;
        }

        public void release() {
            this.input = null;
        }

        public void setActionListener(WidgetCallback actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * On send, done or IME_NULL it stores the text in the model even when empty. It sends the
         * text only when the widget has a pin and a callback is set, hides the soft keyboard, and
         * reports the action handled. After release, input is null and every action returns false.
         */
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (input == null) {
                return false;
            }

            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {

                String sendString = textView.getText().toString();
                //write locally
                input.setValue(sendString);
                if (input.isPinNotEmpty() && actionListener != null) {
                    actionListener.sendAction(new WriteValueAction(input, sendString, projectId));
                }
                //hide the keyboard
                InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                handled = true;
            }
            return handled;
        }
    }
}
