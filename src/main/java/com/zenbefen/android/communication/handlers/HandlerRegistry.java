/*
 * Maps protocol action ids to handler objects and caches them. getHandler looks the id up in a
 * SparseArray; on a miss it builds a handler through createHandler and stores it, so later lookups
 * for the same id return the stored instance unless setHandler replaces it. BaseHandler defines
 * the three hooks every handler offers: handleAction for outgoing actions, handleMessage for
 * server messages and buildResponse for bare response codes.
 */
package com.zenbefen.android.communication.handlers;

import android.util.SparseArray;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class HandlerRegistry {

    /**
     * Keyed by the byte id widened to int; holds both lazily built and explicitly set handlers.
     */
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
        // A miss, including an id with no specific case, creates a handler, and even the default
        // ResponseHandler is cached under that id.
        BaseHandler handler = handlers.get(id);

        if (handler != null) {
            return handler;
        }

        handler = createHandler(id);

        // Caching is per id, not per handler class: ids that share a case, such as LOGIN and
        // SHARE_LOGIN, each get their own instance.
        handlers.put(id, handler);

        return handler;
    }

    /**
     * Sets a Handler for type
     *
     * @param type The Handler ID
     */
    public void setHandler(byte type, BaseHandler handler) {
        // Overwrites any cached handler for the id, so later getHandler calls return this one
        // instead of building one.
        handlers.put(type, handler);
    }

    /**
     * Builds a Handler for id
     *
     * @param id The Handler ID
     * @return A Handler for id
     */
    private BaseHandler createHandler(byte id) {
        // Several ids fall through to one handler class; each call returns a fresh instance that
        // getHandler then caches.
        switch (id) {
            case Action.REGISTER:
                return new RegisterHandler();
            case Action.LOGIN:
            case Action.SHARE_LOGIN:
                return new LoginHandler();
            case Action.DEVICE_CONNECTED:
                return new DeviceOnlineHandler();
            case Action.GET_TOKEN:
            case Action.REFRESH_TOKEN:
                return new TokenHandler();
            case Action.ACTIVATE_PROJECT:
                return new ActivateHandler();
            case Action.DEACTIVATE_PROJECT:
                return new DeactivateHandler();
            case Action.GET_GRAPH_DATA_OLD:
            case Action.GET_GRAPH_DATA_OLD_RESPONSE:
                return new GetGraphDataHandler();
            case Action.EMAIL:
                return new SendEmailHandler();
            case Action.SET_WIDGET_PROPERTY:
                return new SetWidgetPropertyHandler();
            case Action.HARDWARE:
            case Action.SYNC:
                return new HardwareSyncHandler();
            case Action.CREATE_PROJECT:
                return new GetEnergyProjectHandler();
            case Action.DELETE_PROJECT:
                return new DeleteProjectHandler();
            case Action.LOAD_GZIPPED_PROFILE:
                return new LoadProfileHandler();
            case Action.GET_SHARED_PROJECT:
                return new GetSharedProjectHandler();
            case Action.GET_SHARE_TOKEN:
            case Action.REFRESH_SHARE_TOKEN:
                return new ShareTokenHandler();
            case Action.CREATE_WIDGET:
                return new CreateWidgetHandler();
            case Action.GET_ENERGY:
                return new GetEnergyHandler();
            // Id 37 is matched by its literal value and maps to AddEnergyHandler.
            case 37:
                return new AddEnergyHandler();
            case Action.ASSIGN_TOKEN:
                return new AssignTokenHandler();
            case Action.GET_SERVER:
                return new SendMessageBodyOperator();
            case Action.CREATE_DEVICE:
                return new CreateDeviceHandler();
            case Action.UPDATE_DEVICE:
                return new UpdateDeviceHandler();
            case Action.DELETE_DEVICE:
                return new DeleteDeviceHandler();
            case Action.GET_DEVICES:
                return new GetDevicesHandler();
            case Action.CREATE_TAG:
                return new CreateTagHandler();
            case Action.GET_TAGS:
                return new GetTagsOperator();
            case Action.UPDATE_FACES:
                return new UpdateFacesHandler();
            case Action.CREATE_APP:
                return new CreateAppHandler();
            case Action.UPDATE_APP:
                return new UpdateAppHandler();
            case Action.GET_PROJECT_BY_TOKEN:
                return new GetProjectByTokenOperator();
            case Action.EMAIL_QR:
                return new SendExportViaEmailHandler();
            case Action.GET_GRAPH_DATA:
                return new GetSuperGraphDataOperator();
            case Action.CLEAR_GRAPH_DATA:
                return new ClearGraphDataHandler();
            case Action.GET_PROJECT_CLONE_CODE:
                return new ProjectCloneCodeOperator();
            case Action.GET_PROJECT_BY_CLONE_CODE:
                return new GetProjectByCloneCodeOperator();
            case Action.GET_WIDGET:
                return new GetWidgetHandler();
            case Action.DEVICE_OFFLINE:
                return new DeviceOfflineHandler();
            case Action.OUTDATED_APP_NOTIFICATION:
                return new RefreshProfileHandler();
            case Action.GET_PROVISION_TOKEN:
                return new GetProvisionTokenOperator();
            case Action.CREATE_REPORT:
            case Action.UPDATE_REPORT:
            case Action.EXPORT_REPORT:
                return new ReportHandler();
            case Action.RESET_PASSWORD:
                return new ResetPasswordHandler();
            // Any unlisted id is served by ResponseHandler rather than failing, so every byte id
            // gets some handler.
            default:
                return new ResponseHandler();
        }
    }

    /**
     * Base for every handler the registry returns; subclasses override only the hooks they need.
     */
    public static abstract class BaseHandler {

        /**
         * Subclasses override this to react to an outgoing action; the overrides shown here all
         * return true after their side effects.
         */
        public boolean handleAction(ServerAction serverAction, CommunicationService service) {
            //agree by default
            return true;
        }

        /**
         * Abstract, so every concrete handler decides how a server message becomes a
         * ServerResponse.
         */
        public abstract ServerResponse handleMessage(MessageBase serverMessage, ServerAction serverAction, CommunicationService service);

        /**
         * Builds the response through Action.getServerResponse from the action, message id and
         * response code, then copies the project id when the action is a ProjectServerAction so
         * the reply stays tied to its project.
         */
        public ServerResponse buildResponse(Response response, ServerAction action, CommunicationService service) {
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
