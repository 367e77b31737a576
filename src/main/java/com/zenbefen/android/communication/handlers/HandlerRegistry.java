package com.zenbefen.android.communication.handlers;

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
                return new RegisterHandler();
            case 2:
            case 32:
                return new LoginHandler();
            case 4:
                return new DeviceOnlineHandler();
            case 5:
            case 9:
                return new TokenHandler();
            case 7:
                return new ActivateHandler();
            case 8:
                return new DeactivateHandler();
            case 10:
            case 11:
                return new GetGraphDataHandler();
            case 13:
                return new SendEmailHandler();
            case 19:
                return new SetWidgetPropertyHandler();
            case 20:
            case 25:
                return new HardwareSyncHandler();
            case 21:
                return new GetEnergyProjectHandler();
            case 23:
                return new DeleteProjectHandler();
            case 24:
                return new LoadProfileHandler();
            case 29:
                return new GetSharedProjectHandler();
            case 30:
            case 31:
                return new ShareTokenHandler();
            case 33:
                return new CreateWidgetHandler();
            case 36:
                return new GetEnergyHandler();
            case 37:
                return new AddEnergyHandler();
            case 39:
                return new AssignTokenHandler();
            case 40:
                return new SendMessageBodyOperator();
            case 42:
                return new CreateDeviceHandler();
            case 43:
                return new UpdateDeviceHandler();
            case 44:
                return new DeleteDeviceHandler();
            case 45:
                return new GetDevicesHandler();
            case 46:
                return new CreateTagHandler();
            case 49:
                return new GetTagsOperator();
            case 51:
                return new UpdateFacesHandler();
            case 55:
                return new CreateAppHandler();
            case 56:
                return new UpdateAppHandler();
            case 58:
                return new GetProjectByTokenOperator();
            case 59:
                return new SendExportViaEmailHandler();
            case 60:
                return new GetSuperGraphDataOperator();
            case 61:
                return new ClearGraphDataHandler();
            case 62:
                return new ProjectCloneCodeOperator();
            case 63:
                return new GetProjectByCloneCodeOperator();
            case 70:
                return new GetWidgetHandler();
            case 71:
                return new DeviceOfflineHandler();
            case 72:
                return new RefreshProfileHandler();
            case 74:
                return new GetProvisionTokenOperator();
            case 77:
            case 78:
            case 80:
                return new ReportHandler();
            case 81:
                return new ResetPasswordHandler();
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
