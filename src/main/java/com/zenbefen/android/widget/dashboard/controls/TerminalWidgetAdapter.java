/*
 * Renders a terminal widget as a scrollable output view plus an optional input line, and keeps the
 * output in step with the model's lines without rewriting it on every bind. applyWidgetData clears
 * the output and registers, under the widget id, a fresh list of lines already rendered. It hands
 * that same list to a TerminalInputListener kept in a view tag, which setViewListener and recycle
 * later find. onWidgetBound diffs the model's lines against that list to append or rebuild the
 * text, then scrolls, toggles the input line and recolours. applyWidgetTheme fills the light and
 * dark colours that applyColors relies on.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.export.AppResources.IdResources;
import cc.zenbefen.export.AppResources.LayoutResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TerminalStyle;
import com.zenbefen.android.util.ValueFormatter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.views.WidgetHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Control adapter to hold data for {@link com.zenbefen.android.model.widget.displays.Terminal}
 *
 */
public class TerminalWidgetAdapter extends WidgetAdapter {

    /**
     * Scratch rectangle reused by scrollToBottom calls from onWidgetBound, so no Rect is allocated
     * per bind.
     */
    private final Rect scrollBounds = new Rect();

    /**
     * Theme text colours set by applyWidgetTheme and read by applyColors. They are 0 until a theme
     * is applied and are shared by every terminal this adapter binds.
     */
    private int lightTextColor;
    private int darkTextColor;

    /**
     * Per widget id, the lines currently written into that widget's output view. onWidgetBound
     * diffs against this list, and the input listener holds the same list object.
     */
    private SparseArray<ArrayList<String>> linesByWidget = new SparseArray<>();

    public TerminalWidgetAdapter() {
        super(LayoutResources.control_terminal, WidgetType.TERMINAL.getEmptyTitleResId());
    }

    /**
     * Scrolls so the last line rests at the bottom of the view. With a layout, the offset is the
     * bottom of the last line minus the view height plus top padding: 10 lines of 20 px give 200,
     * and with height 120 and padding 8 the scroll is 88. A zero or negative result means the text
     * fits, so the view goes back to the top.
     */
    private static void scrollToBottom(TextView terminalOutput, Rect scrollBounds) {
        final Layout layout = terminalOutput.getLayout();
        if (layout != null) {
            int scrollDelta = layout.getLineTop(terminalOutput.getLineCount())
                    - terminalOutput.getHeight()
                    + terminalOutput.getPaddingTop();
            if (scrollDelta > 0)
                terminalOutput.scrollTo(0, scrollDelta);
            else
                terminalOutput.scrollTo(0, 0);
        } else {
            //scroll manually
            terminalOutput.getLineBounds(terminalOutput.getLineCount() - 1, scrollBounds);
            // Without a layout the last line's bounds are used instead, and these are empty before
            // the view has been measured.
            terminalOutput.scrollTo(0, scrollBounds.bottom - terminalOutput.getHeight()
                    + terminalOutput.getPaddingTop());

            // An empty line box means the view has no size yet. A one-shot layout listener retries
            // with a new Rect once the height becomes positive, then removes itself.
            if (scrollBounds.height() == 0) {
                terminalOutput.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (bottom - top > 0) {
                            scrollToBottom((TextView) v, new Rect());
                            v.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Prepares a new item: a scrolling movement method, no gravity and empty text. Replacing the
     * widget's list with an empty one makes the next onWidgetBound treat every model line as new.
     */
    @Override
    protected void applyWidgetData(Context context, @NonNull View itemView, Project project, @NonNull Widget widget) {
        TextView output = (TextView) itemView.findViewById(IdResources.terminal_output);
        output.setMovementMethod(new ScrollingMovementMethod());
        output.setTag(0);
        output.setGravity(Gravity.NO_GRAVITY);
        output.setText(""); //clear terminal values

        TextView editText = (TextView) itemView.findViewById(IdResources.terminal_input);

        linesByWidget.remove(widget.getId());
        final ArrayList<String> lines = new ArrayList<>();
        linesByWidget.put(widget.getId(), lines);

        final TerminalInputListener terminalInputListener = new TerminalInputListener(
                (Terminal) widget, project.getId(), output, lines);
        editText.setOnEditorActionListener(terminalInputListener);
        editText.setTag(IdResources.tag_terminal_listener, terminalInputListener);
    }

    /**
     * The callback reaches the input line only if applyWidgetData has already stored a listener in
     * the tag.
     */
    @Override
    public void setViewListener(@NonNull View itemView, WidgetCallback callback) {
        super.setViewListener(itemView, callback);
        TextView editText = (TextView) itemView.findViewById(IdResources.terminal_input);
        if (editText != null) {
            Object listener = editText.getTag(IdResources.tag_terminal_listener);
            if (listener instanceof TerminalInputListener) {
                ((TerminalInputListener) listener).setActionListener(callback);
            }
        }
    }

    @Override
    public void onWidgetBound(@NonNull View itemView, @NonNull Project project, @NonNull Widget widget) {

        WidgetHeaderView header = (WidgetHeaderView) itemView.findViewById(IdResources.header);
        setHeaderTitle(header, widget.getLabel());

        Terminal terminal = (Terminal) widget;
        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, terminal);
        boolean isActive = project.isActive();

        header.setValueText(ValueFormatter.getPinNameIf(pin, !isActive));

        boolean needScrollToBottom = false;

        TextView output = (TextView) itemView.findViewById(IdResources.terminal_output);
        List<String> terminalLines = terminal.getLines();
        int size = terminalLines.size();

        String text = output.getText().toString();

        boolean isAttachNewLine = terminal.isAttachNewLine();
        //if big previous get new size
        //if same check lines
        //if small set whole text

        int widgetId = widget.getId();
        ArrayList<String> lastState = linesByWidget.get(widgetId);

        // With no model lines, the output is cleared and scrolled only if it still holds text.
        if (terminalLines.isEmpty()) {
            if (!TextUtils.isEmpty(text)) {
                output.setText("");
                needScrollToBottom = true;
            }
            lastState.clear();
        } else {
            String lineSeparator = isAttachNewLine ? "\n" : "";

            int previousSize = lastState.size();
            // Fewer model lines than rendered ones cannot be an append, so the whole text is
            // rebuilt from the model.
            if (size < previousSize) {
                String newString = TextUtils.join(lineSeparator, terminalLines);
                output.setText(newString);
                lastState.clear();
                lastState.addAll(terminalLines);
                needScrollToBottom = true;
            } else {
                int len = previousSize;
                boolean same = true;
                // Checks that the rendered lines are an unchanged prefix of the model. Rendered
                // [a, b] with model [a, b, c] matches and only c is appended. Model [a, x, c]
                // fails at index 1 and the text is rebuilt.
                for (int i = 0; i < len; i++) {
                    String newLine = terminalLines.get(i);
                    String oldLine = lastState.get(i);
                    if (!TextUtils.equals(newLine, oldLine)) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    if (size > previousSize) {
                        for (int i = previousSize; i < size; i++) {
                            String s = terminalLines.get(i);

                            // The separator goes before each appended line and is skipped while
                            // the output is empty, so the text never starts with a newline.
                            if (isAttachNewLine && output.getText().length() > 0) {
                                output.append("\n");
                            }
                            output.append(s);
                            lastState.add(s);
                            needScrollToBottom = true;
                        }
                    }
                } else {
                    String newString = TextUtils.join(lineSeparator, terminalLines);
                    output.setText(newString);

                    lastState.clear();
                    lastState.addAll(terminalLines);
                    needScrollToBottom = true;
                }
            }
        }

        // Scrolls only when the text changed: to the bottom with auto scroll on, else to the top
        // when the project is inactive. An active project with auto scroll off keeps its position.
        if (needScrollToBottom) {
            if (terminal.isAutoScrollOn()) {
                scrollToBottom(output, scrollBounds);
            } else if (!project.isActive()) {
                output.scrollTo(0, 0);
            }
        }

        EditText editText = (EditText) itemView.findViewById(IdResources.terminal_input);
        // The last applied input visibility is kept in a tag, so visibility changes only on the
        // first bind (null tag) or when the setting differs.
        Boolean lastShowInput = (Boolean) itemView.getTag(IdResources.tag_terminal_input);
        if (lastShowInput == null || terminal.isTerminalInputOn() != lastShowInput) {
            lastShowInput = terminal.isTerminalInputOn();
            itemView.setTag(IdResources.tag_terminal_input, lastShowInput);

            if (lastShowInput) {
                editText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.GONE);
            }
        }

        applyColors(terminal, itemView, output, editText);
    }

    /**
     * Removes the listener from the tag and drops its references, after which it ignores editor
     * actions.
     */
    @Override
    public void recycle(@NonNull View itemView) {
        TextView editText = (TextView) itemView.findViewById(IdResources.terminal_input);
        if (editText != null) {
            Object listener = editText.getTag(IdResources.tag_terminal_listener);
            if (listener instanceof TerminalInputListener) {
                editText.setTag(IdResources.tag_terminal_listener, null);
                ((TerminalInputListener) listener).release();
            }
        }
    }

    /**
     * Gives both views the input-line text style, stores the theme's light and dark colours for
     * applyColors, then colours text and backgrounds for this terminal.
     */
    @Override
    protected void applyWidgetTheme(Context context, View rootView, ThemeManager themeManager, AppTheme theme, Widget widget) {

        final Terminal terminal = (Terminal) widget;

        TextView output = (TextView) rootView.findViewById(IdResources.terminal_output);

        EditText editText = (EditText) rootView.findViewById(IdResources.terminal_input);

        TerminalStyle terminalStyle = theme.widget.terminal;
        TextStyle textStyle = theme.getTextStyle(terminalStyle.getInputLineTextStyle());
        themeManager.applyTextStyle(editText, theme, textStyle);
        themeManager.applyTextStyle(output, theme, textStyle);

        lightTextColor = theme.parseColor(terminalStyle.getLightColor());
        darkTextColor = theme.parseColor(terminalStyle.getDarkColor());

        boolean isTextLight = terminal.isTextLightOn();
        if (isTextLight) {
            editText.setTextColor(lightTextColor);
            output.setTextColor(lightTextColor);
        } else {
            editText.setTextColor(darkTextColor);
            output.setTextColor(darkTextColor);
        }

        final int color = terminal.getColor();
        // Each background is mutated before tinting so the filter stays on this view's drawable.
        // SRC_ATOP paints the widget colour over the drawable's opaque pixels.
        output.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        editText.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        rootView.setTag(IdResources.tag_control_color, color);
    }

    /**
     * Repaints backgrounds and text only when the widget colour or text lightness differs from the
     * tags, or a tag is missing.
     */
    private void applyColors(Terminal terminal,
                             View rootView,
                             TextView output,
                             EditText editText) {
        //for output and editText use the same color
        final int color = terminal.getColor();
        Integer lastColor = (Integer) rootView.getTag(IdResources.tag_control_color);

        boolean isTextLight = terminal.isTextLightOn();
        Boolean lastIsTextLight = (Boolean) rootView.getTag(IdResources.tag_control_text_color);

        if (lastColor == null || lastColor != color ||
                lastIsTextLight == null || !lastIsTextLight.equals(isTextLight)) {

            output.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            editText.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            if (isTextLight) {
                editText.setTextColor(lightTextColor);
                output.setTextColor(lightTextColor);
            } else { //dark
                editText.setTextColor(darkTextColor);
                output.setTextColor(darkTextColor);
            }

            rootView.setTag(IdResources.tag_control_color, color);
        }
    }

    /**
     * Sends typed text and echoes it into the output, holding the model, view and shared line list
     * until release clears them.
     */
    private static class TerminalInputListener implements TextView.OnEditorActionListener {

        private Terminal terminal;
        private int projectId;
        private TextView outputView;
        private ArrayList<String> lines;
        private WidgetCallback actionListener;
        private Rect scrollBounds = new Rect();

        TerminalInputListener(Terminal terminal, int projectId, TextView outputView, ArrayList<String> lines) {
            this.terminal = terminal;
            this.projectId = projectId;
            this.outputView = outputView;
            this.lines = lines;
        }

        public void setActionListener(WidgetCallback actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * Handles send, done and IME_NULL, which the enter key reports. These return true even for
         * empty input, and other actions return false. After release the terminal is null, so
         * nothing is handled.
         */
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (terminal == null) {
                return false;
            }

            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {

                String sendString = textView.getText().toString();
                if (!TextUtils.isEmpty(sendString)) {
                    // The write goes out only when the terminal has a pin and setViewListener
                    // attached a callback; the echo happens either way.
                    if (terminal.isPinNotEmpty() && actionListener != null) {
                        actionListener.sendAction(new WriteValueAction(terminal, sendString, projectId));
                    }
                    textView.setText("");

                    // A sent "on" is echoed as "> on" followed by a newline.
                    String formatted = String.format("> %s\n", sendString);

                    if (outputView != null) {
                        outputView.append(formatted);
                        scrollToBottom(outputView, scrollBounds);
                    }

                    terminal.addLine(formatted);
                    lines.add(sendString);
                }
                handled = true;
            }
            return handled;
        }

        public void release() {
            this.terminal = null;
            this.outputView = null;
            this.lines = null;
        }
    }

}
