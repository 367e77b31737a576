package com.zenbefen.android.model.widget.other.eventor.model.action;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Writes value to a pin of the target device.
 */
public class SetPinAction extends BaseAction {

    private SplitPin dataStream;
    private String value;

    public SetPinAction() {
        super(ActionType.SETPIN);
    }

    public String getValue() {
        return value;
    }
}
