package com.zenbefen.android.model.widget.other.eventor.model.action;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Sends a message: a push notification, a mail (with subject) or a tweet, by its type.
 */
public class MessageAction extends BaseAction {

    private String subject;
    private String message;

    private MessageAction() {
        super(ActionType.NOTIFY);
    }

    public MessageAction(ActionType type) {
        super(type);
    }

    public String getMessage() {
        return message;
    }
}
