package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Text console on a (virtual) pin: every value the pin receives is appended to the output, at
 * most MAX_LINES lines are kept; the input line writes to the same pin.
 */
public class Terminal extends ColorOnePinWidget {

    public static final int MAX_LINES = 25;

    private boolean terminalInputOn;
    private boolean textLightOn;
    private boolean autoScrollOn = true;
    private boolean attachNewLine = true;

    private final transient ArrayList<String> lines = new ArrayList<>();

    public Terminal() {
        super(WidgetType.TERMINAL);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof Terminal) {
            Terminal srcTerminal = (Terminal) src;
            this.terminalInputOn = srcTerminal.terminalInputOn;
            this.textLightOn = srcTerminal.textLightOn;
            this.autoScrollOn = srcTerminal.autoScrollOn;
            this.attachNewLine = srcTerminal.attachNewLine;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (terminalInputOn || textLightOn || !autoScrollOn || !attachNewLine) {
            return true;
        }
        return super.isChanged(project);
    }

    /**
     * Appends the value to the output; "clr" clears it.
     */
    @Override
    public void setValue(int targetId, PinType type, int pin, String value, boolean isAppSyncSupported) {
        super.setValue(targetId, type, pin, value, isAppSyncSupported);
        if ("clr".equals(value)) {
            lines.clear();
            return;
        }
        if (value != null) {
            addLine(value);
        }
    }

    /**
     * Appends a line (also what the user typed), dropping the oldest beyond MAX_LINES.
     */
    public void addLine(String line) {
        lines.add(line);
        while (lines.size() > MAX_LINES) {
            lines.remove(0);
        }
    }

    @Override
    public void clear() {
        super.clear();
        lines.clear();
    }

    public List<String> getLines() {
        return lines;
    }

    public boolean isTerminalInputOn() {
        return terminalInputOn;
    }

    public boolean isTextLightOn() {
        return textLightOn;
    }

    public boolean isAutoScrollOn() {
        return autoScrollOn;
    }

    public boolean isAttachNewLine() {
        return attachNewLine;
    }
}
