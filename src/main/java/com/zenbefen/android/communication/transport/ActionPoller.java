/*
 * Runs a polling loop on its transport while the transport's running flag is set. On each pass it
 * sends read actions for the frequency widgets that are due in every project the subclass chooses
 * to poll. It sends a ping when the transport is connected and 30 seconds have passed, then sleeps
 * 250 ms. Once running turns false, it drops the transport and calls onStopped. Subclasses decide
 * which projects are polled and may narrow the accepted connection types.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ActionPoller implements Runnable {

    private Transport transport;
    private long lastPingTime;

    public ActionPoller(Transport transport) {
        this.transport = transport;
        // Starting from construction time means the first ping waits at least 30 seconds.
        this.lastPingTime = System.currentTimeMillis();
    }

    /**
     * Builds one read action for each due widget on a one-pin widget, and one for each non-empty
     * pin on a multi-pin widget. Widgets whose device has an unsupported connection type are
     * skipped.
     */
    private static ArrayList<ServerAction> collectReadActions(Project project,
                                                              ConnectionType... supportedConnectionTypes) {
        ArrayList<ServerAction> actions = new ArrayList<>();

        List<Widget> widgets = project.getAllWidgets();

        int projectId = project.getId();

        for (Widget widget : widgets) {
            if (!(widget instanceof FrequencyWidget)) {
                continue;
            }

            final FrequencyWidget freqWidget = (FrequencyWidget) widget;
            // Saved before isReadDue, which stamps the current time when the widget is due. The
            // saved value is restored when the read is skipped for its connection type.
            long lastSyncTS = freqWidget.getLastRequestTS();

            if (!widget.isActive()) {
                continue;
            }

            if (!isReadDue(freqWidget)) {
                continue;
            }

            if (widget instanceof OnePinWidget) {
                OnePinWidget pinWidget = (OnePinWidget) widget;
                // A negative target id means the widget has no device, so there is nothing to
                // read.
                if (pinWidget.getTargetId() < 0) {
                    continue;
                }

                Device device = project.getDevice(pinWidget.getTargetId());
                // The connection type comes from the device the widget targets, looked up in the
                // same project.
                if (containsConnectionType(device.getConnectionType(), supportedConnectionTypes)) {
                    actions.add(new ReadValueAction(pinWidget, projectId));
                } else {
                    //makes sure read action skipped won't affect the state
                    freqWidget.setLastRequestTS(lastSyncTS);
                }
            } else if (widget instanceof MultiPinWidget) {
                MultiPinWidget pinWidget = (MultiPinWidget) widget;
                if (pinWidget.getTargetId() < 0) {
                    continue;
                }

                Device device = project.getDevice(pinWidget.getTargetId());
                if (containsConnectionType(device.getConnectionType(), supportedConnectionTypes)) {
                    // Each pin is read with its own action, and empty pins are left out.
                    int pinsCount = pinWidget.getPinsCount();
                    for (int i = 0; i < pinsCount; i++) {
                        if (pinWidget.isPinNotEmpty(i)) {
                            actions.add(new ReadValueAction(pinWidget, i, projectId));
                        }
                    }
                } else {
                    //makes sure read action skipped won't affect the state
                    freqWidget.setLastRequestTS(lastSyncTS);
                }
            }
        }

        return actions;
    }

    /**
     * Due only when the frequency is positive and the current time is strictly past last request
     * plus frequency. A due widget is stamped at once. Example: frequency 1000 and last request
     * 5000 give not due at 6000, due at 6001, and the stamp becomes 6001. A zero or negative
     * frequency is never due.
     */
    private static boolean isReadDue(FrequencyWidget widget) {
        long cTime = System.currentTimeMillis();

        if (widget.getFrequency() > 0 && cTime > widget.getLastRequestTS() + widget.getFrequency()) {
            widget.setLastRequestTS(cTime);
            return true;
        }

        return false;
    }

    /**
     * Enum values are compared by identity. An empty supported list matches nothing.
     */
    private static boolean containsConnectionType(ConnectionType connectionType,
                                                  ConnectionType... supportedConnectionTypes) {
        for (ConnectionType type : supportedConnectionTypes) {
            if (connectionType == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * By default every connection type is accepted.
     */
    protected ConnectionType[] getConnectionTypes() {
        return ConnectionType.values();
    }

    protected void send(ServerAction action) {
        transport.sendAction(action);
    }

    private void sendAll(ArrayList<ServerAction> actions) {
        for (ServerAction action : actions) {
            transport.sendAction(action);
        }
    }

    @Override
    public void run() {
        // running is volatile, so a change made on another thread is seen at the next pass.
        while (transport.running) {
            Collection<Project> projects = transport.getProjects();
            for (Project project : projects) {
                if (shouldPoll(project)) {
                    ArrayList<ServerAction> actions = collectReadActions(project,
                                                                         getConnectionTypes());
                    sendAll(actions);
                }
            }

            if (transport.isConnected()) {
                long now = System.currentTimeMillis();
                // The ping interval is more than 30000 ms since the last ping, and it is checked
                // only while the transport is connected.
                if (now - lastPingTime > 30000) {
                    send(new PingAction());
                    lastPingTime = now;
                }
            }

            try {
                // An interrupt is swallowed. Only the running flag ends the loop.
                Thread.sleep(250);
            } catch (InterruptedException ie) {

            }
        }
        // The poller drops its transport once stopped, so it cannot send through it again.
        transport = null;

        onStopped();
    }

    protected abstract boolean shouldPoll(Project project);

    protected abstract void onStopped();

}
