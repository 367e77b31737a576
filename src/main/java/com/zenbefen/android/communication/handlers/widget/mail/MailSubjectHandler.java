/*
 * Declares a final WidgetHandler subclass with no members of its own, so everything comes from the
 * parent.
 */
package com.zenbefen.android.communication.handlers.widget.mail;

import com.zenbefen.android.communication.handlers.widget.WidgetHandler;

public final class MailSubjectHandler extends WidgetHandler {

}
