/*
 * Base for a channel that sends and tracks server actions and supplies the projects it serves.
 * Subclasses provide the connection, the lookup and the reset.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;

import java.util.Collection;

public abstract class Transport {

    /**
     * volatile because the poller thread reads it on each pass while other threads set it.
     */
    public volatile boolean running = false;
    private final int id;

    public Transport(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    public abstract ServerAction findAction(byte actionTypeId, int actionId);

    public abstract ServerAction findActionById(int actionId);

    public abstract boolean sendAction(ServerAction action);

    protected abstract void dispatchAction(ServerAction action);

    protected abstract boolean isConnected();

    /**
     * By default every action may be sent.
     */
    public boolean canSend(ServerAction action) {
        return true;
    }

    public abstract void reset();

    protected abstract Collection<Project> getProjects();

}
