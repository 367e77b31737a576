package com.zenbefen.android.model.widget.other.eventor;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;

import java.util.ArrayList;

/**
 * Rules of the form "when this pin's value meets the condition, run these actions". The server
 * runs them; the dashboard shows an icon.
 */
public class Eventor extends ColorNoPinWidget {

    public static class Rule {

        private SplitPin triggerDataStream;
        private BaseCondition condition;
        private BaseAction[] actions;
        private boolean isActive = true;

        public boolean isActive() {
            return isActive;
        }
    }

    private ArrayList<Rule> rules = new ArrayList<>();

    public Eventor() {
        super(WidgetType.EVENTOR);
    }

    /**
     * Rules are shared with the source, not deep-copied.
     */
    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof Eventor) {
            this.rules = new ArrayList<>(((Eventor) src).rules);
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (!rules.isEmpty()) {
            return true;
        }
        return super.isChanged(project);
    }
}
