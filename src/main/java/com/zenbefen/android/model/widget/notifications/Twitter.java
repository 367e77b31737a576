/*
 * Holds a user name, token and secret for a pin-less widget, copies all three from another widget
 * of the same type, and reports a change as soon as a user name is set.
 */
package com.zenbefen.android.model.widget.notifications;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.Widget;

/**
 * The Twitter account the hardware's tweets are posted to: user name and OAuth token and secret.
 */
public class Twitter extends ColorNoPinWidget {

    private String username;
    private String token;
    private String secret;

    public Twitter() {
        super(WidgetType.TWITTER);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        // Only a Twitter source supplies these fields; any other widget leaves them untouched.
        if (src instanceof Twitter) {
            Twitter srcTwitter = (Twitter) src;
            this.username = srcTwitter.username;
            this.token = srcTwitter.token;
            this.secret = srcTwitter.secret;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Only the user name is checked: a token or secret set without a user name does not count
        // as a change here, and the superclass decides.
        if (!TextUtils.isEmpty(username)) {
            return true;
        }
        return super.isChanged(project);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
