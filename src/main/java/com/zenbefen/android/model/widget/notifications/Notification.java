/*
 * Notification widget with no pin that stores a priority, an offline alert flag with its ignore
 * period, and a sound URI. A new widget starts at normal priority with offline alerts off. copy
 * carries all four settings from another Notification after the base fields, and isChanged treats
 * a non-default flag or priority as a change before asking the base class.
 */
package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.NotificationPriority;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Notification extends ColorNoPinWidget {

    private NotificationPriority priority;
    private boolean notifyWhenOffline;

    private int notifyWhenOfflineIgnorePeriod; //default = 0
    private String soundUri;

    public Notification() {
        super(WidgetType.NOTIFICATION);
        this.priority = NotificationPriority.normal;
        this.notifyWhenOffline = false;

        setWidth(2);
        setHeight(1);
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);

        // For a non-Notification source only the base fields are copied.
        if (!(src instanceof Notification)) {
            return;
        }

        Notification srcNotification = (Notification) src;
        this.priority = srcNotification.priority;
        this.notifyWhenOffline = srcNotification.notifyWhenOffline;

        this.notifyWhenOfflineIgnorePeriod = srcNotification.notifyWhenOfflineIgnorePeriod;
        this.soundUri = srcNotification.soundUri;
    }

    /**
     * True when offline alerts are on or priority is not normal; the sound URI and ignore period
     * are left to the base check.
     */
    @Override
    public boolean isChanged(Project project) {
        if (notifyWhenOffline || priority != NotificationPriority.normal) {
            return true;
        }
        return super.isChanged(project);
    }

    public String getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    public int getNotifyWhenOfflineIgnorePeriod() {
        return notifyWhenOfflineIgnorePeriod;
    }

    public void setNotifyWhenOfflineIgnorePeriod(int notifyWhenOfflineIgnorePeriod) {
        this.notifyWhenOfflineIgnorePeriod = notifyWhenOfflineIgnorePeriod;
    }

    public boolean isNotifyWhenOffline() {
        return notifyWhenOffline;
    }

    public void setNotifyWhenOffline(boolean notifyWhenOffline) {
        this.notifyWhenOffline = notifyWhenOffline;
    }

    public NotificationPriority getPriority() {
        return priority;
    }

    public void setPriority(NotificationPriority priority) {
        this.priority = priority;
    }

}
