/*
 * When a widget is bound, fills in the mail widget's recipient with the login of the current user.
 */
package com.zenbefen.android.communication.handlers.widget.mail;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Mail;

public final class MailHandler extends WidgetHelper {

    @Override
    public void onWidgetBound(ZenbefenApplication app, Project project, Widget widget) {
        // Assumes the bound widget is a Mail, so any other widget type fails this cast.
        Mail mail = (Mail) widget;
        mail.setTo(app.getCurrentUser().login);
    }

}
