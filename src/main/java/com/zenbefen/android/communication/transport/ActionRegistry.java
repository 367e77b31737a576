/*
 * Tracks actions that are still outstanding. One index is keyed by action type and then by action
 * id; a second index maps each id back to its type. The second index lets removeById find an
 * action without knowing its type. Forwarded hardware actions are never stored.
 */
package com.zenbefen.android.communication.transport;

import android.util.SparseArray;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.ForwardHardwareAction;

import java.util.concurrent.ConcurrentHashMap;

public final class ActionRegistry {

    private final ConcurrentHashMap<Byte, ConcurrentHashMap<Integer, ServerAction>> actionsByType = new ConcurrentHashMap<>();
    private final SparseArray<Byte> actionTypesById = new SparseArray<>();

    public void add(ServerAction action) {
        if (action instanceof ForwardHardwareAction) {
            // forwarded hardware actions are not tracked
            return;
        }

        // Registering the same type and id again replaces the earlier action.
        byte actionType = action.getActionId();

        ConcurrentHashMap<Integer, ServerAction> map = actionsByType.get(actionType);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            actionsByType.put(actionType, map);
        }

        int id = action.getId();
        map.put(id, action);
        // The id index keeps one type for each id, so a later action with the same id and another
        // type overwrites the entry.
        actionTypesById.put(id, actionType);
    }

    public boolean contains(ServerAction action) {
        ConcurrentHashMap<Integer, ServerAction> map = actionsByType.get(action.getActionId());
        if (map == null) {
            return false;
        }

        // Both the type and the id must match.
        return map.containsKey(action.getId());
    }

    public ServerAction remove(byte actionType, int id) {
        ConcurrentHashMap<Integer, ServerAction> map = actionsByType.get(actionType);
        if (map == null) {
            return null;
        }

        // The id entry is dropped even when the typed map holds no action for that id.
        actionTypesById.remove(id);

        return map.remove(id);
    }

    public ServerAction removeById(int id) {
        // The type is looked up first and the id entry is dropped at once, so a repeated call
        // returns null.
        Byte actionType = actionTypesById.get(id);
        actionTypesById.remove(id);
        if (actionType == null) {
            return null;
        }

        ConcurrentHashMap<Integer, ServerAction> map = actionsByType.get(actionType);
        if (map == null) {
            return null;
        }

        return map.remove(id);
    }

    /**
     * The inner maps are emptied before the outer one, so any reference still held to an inner map
     * is left empty.
     */
    public void clear() {
        for (ConcurrentHashMap<Integer, ServerAction> map : actionsByType.values()) {
            map.clear();
        }

        actionsByType.clear();
        actionTypesById.clear();
    }

}
