package com.zenbefen.android.communication.handlers2;

import android.util.SparseArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Maps message ids to handlers, creating each one on first use and caching it. Ids without a case
 * get a plain ResponseHandler.
 */
public class HandlerRegistry {

    private SparseArray<BaseHandler> handlers;

    public HandlerRegistry() {
        this.handlers = new SparseArray<>();
    }

    /**
     * Returns a Handler
     *
     * @param id The Handler ID
     * @return A Handler for id
     */
    public BaseHandler getHandler(byte id) {
        // A cached handler, including one put in through setHandler, wins over creating a new one.
        BaseHandler handler = handlers.get(id);

        if (handler != null) {
            return handler;
        }

        // Created lazily, so ids never seen never allocate a handler; the new one is cached for
        // later calls.
        handler = createHandler(id);

        handlers.put(id, handler);

        return handler;
    }

    /**
     * Sets a Handler for type
     *
     * @param type The Handler ID
     */
    public void setHandler(byte type, BaseHandler handler) {
        // Replaces any cached handler for that id, and stops one from being created for it later.
        handlers.put(type, handler);
    }

    /**
     * Builds a Handler for id
     *
     * @param id The Handler ID
     * @return A Handler for id
     */
    private BaseHandler createHandler(byte id) {
        // Several ids share a handler class, but each id gets its own instance because caching is
        // per id. For example 20 and 25 both create a HardwareSyncHandler, which tells them apart
        // by action id.
        switch (id) {
            case 1:
                return new Command1Handler();
            case 2:
            case 32:
                return new LoginHandler();
            case 4:
                return new Command4Handler();
            case 5:
            case 9:
                return new Command5Handler();
            case 7:
                return new ActivateHandler();
            case 8:
                return new DeactivateHandler();
            case 10:
            case 11:
                return new Command10Handler();
            case 13:
                return new Command13Handler();
            case 19:
                return new Command19Handler();
            case 20:
            case 25:
                return new HardwareSyncHandler();
            case 21:
                return new Command21Handler();
            case 23:
                return new Command23Handler();
            case 24:
                return new LoadProfileHandler();
            case 29:
                return new Command29Handler();
            case 30:
            case 31:
                return new Command30Handler();
            case 33:
                return new Command33Handler();
            case 36:
                return new Command36Handler();
            case 37:
                return new AddEnergyHandler();
            case 39:
                return new Command39Handler();
            case 40:
                return new Command40Handler();
            case 42:
                return new Command42Handler();
            case 43:
                return new Command43Handler();
            case 44:
                return new Command44Handler();
            case 45:
                return new Command45Handler();
            case 46:
                return new Command46Handler();
            case 49:
                return new Command49Handler();
            case 51:
                return new Command51Handler();
            case 55:
                return new Command55Handler();
            case 56:
                return new Command56Handler();
            case 58:
                return new Command58Handler();
            case 59:
                return new Command59Handler();
            case 60:
                return new Command60Handler();
            case 61:
                return new Command61Handler();
            case 62:
                return new Command62Handler();
            case 63:
                return new Command63Handler();
            case 70:
                return new GetWidgetHandler();
            case 71:
                return new Command71Handler();
            case 72:
                return new Command72Handler();
            case 74:
                return new Command74Handler();
            case 77:
            case 78:
            case 80:
                return new Command77Handler();
            case 81:
                return new Command81Handler();
            default:
                return new ResponseHandler();
        }
    }

    /**
     * handleAction takes an outgoing ServerAction, handleMessage an incoming message, and
     * buildResponse a Response paired with the action it answers.
     */
    public static abstract class BaseHandler {

        public boolean handleAction(ServerAction serverAction, CommunicationService service) {
            //agree by default
            return true;
        }

        public abstract ServerResponse handleMessage(MessageBase serverMessage, ServerAction serverAction, CommunicationService service);

        public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService service) {
            // The response type comes from the action; a ProjectServerAction also copies its
            // project id so the response names its project.
            ServerResponse serverResponse = Action.getServerResponse(action, response.getMessageId(),
                                                                     response.getResponseCode());
            if (action instanceof ProjectServerAction) {
                ProjectServerAction projectAction = (ProjectServerAction) action;
                serverResponse.setProjectId(projectAction.getProjectId());
            }
            return serverResponse;
        }

    }

}
