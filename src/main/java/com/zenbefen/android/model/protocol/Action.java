/*
 * Defines the one-byte command codes of the server protocol and the static rules tied to them.
 * These rules say which codes have binary replies, which are independent of transport, and which
 * change energy. getServerResponse builds the reply object from the request's action id. Where the
 * request type allows, it copies request data such as a token, project id or purchase details into
 * that reply.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.project.GetSharedProjectAction;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.AddEnergyResponse;
import com.zenbefen.android.model.protocol.response.GetEnergyResponse;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetSharedProjectResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;
import com.zenbefen.android.model.protocol.response.SendEmailResponse;
import com.zenbefen.android.model.protocol.response.ShareTokenResponse;
import com.zenbefen.android.model.protocol.response.TokenResponse;

/**
 * Holds only static members, and the codes are compile-time constants so they can serve as case
 * labels. Codes are declared out of numeric order, so check that a number is unused before adding
 * one, because two cases in one switch cannot share a value.
 */
public final class Action {

    /**
     * Code 0 marks a reply; every code here fits in a signed byte, the largest being 81.
     */
    public static final byte RESPONSE = (byte) 0;
    /**
     * Command indicate that we want to make registration request
     */
    public final static byte REGISTER = 1;
    /**
     * Command indicate that we want to make authentication request to server
     */
    public final static byte LOGIN = 2;
    public final static byte EMAIL = 13;
    public final static byte SHARE_LOGIN = 32;

    public final static byte REDEEM = 3;
    public final static byte DEVICE_CONNECTED = 4;
    public final static byte GET_TOKEN = 5;

    public final static byte PING = 6;
    public final static byte ACTIVATE_PROJECT = 7;
    public final static byte DEACTIVATE_PROJECT = 8;
    public final static byte REFRESH_TOKEN = 9;
    /**
     * 10 is the old graph-data request code and 11 the code its reply carries; getSentAction maps
     * 11 back to 10.
     */
    public final static byte GET_GRAPH_DATA_OLD = (byte) 10;
    public final static byte GET_GRAPH_DATA_OLD_RESPONSE = (byte) 11;
    public final static byte TWEET = 12;
    public final static byte GET_SERVER = 40;
    /**
     * Command indicate that we want to make hardware request
     */
    public final static byte HARDWARE = 20;
    public final static byte PUSH_NOTIFICATION = 14;
    public final static byte CREATE_PROJECT = 21;
    public final static byte SAVE_PROJECT = 22;
    public final static byte DELETE_PROJECT = 23;
    public final static byte LOAD_GZIPPED_PROFILE = 24;
    public final static byte DELETE_APP = 57;
    public final static byte SYNC = 25;
    /**
     * Control set widget properties
     */
    public final static byte SET_WIDGET_PROPERTY = 19;
    public final static byte HARDWARE_INFO = 17;
    public final static byte SHARING = 26;
    public final static byte SAVE_PROJECT_SETTINGS = 38;
    public final static byte ADD_ENERGY = 37;
    public final static byte GET_ENERGY = 36;
    public final static byte CREATE_WIDGET = 33;
    public final static byte ASSIGN_TOKEN = 39;
    public final static byte UPDATE_WIDGET = 34;
    public final static byte DELETE_WIDGET = 35;
    public final static byte ADD_PUSH = 27;
    public final static byte EXPORT_GRAPH_DATA = 28;
    public final static byte GET_SHARED_PROJECT = 29;
    public final static byte GET_SHARE_TOKEN = 30;
    public final static byte REFRESH_SHARE_TOKEN = 31;
    public final static byte CREATE_APP = 55;
    public final static byte UPDATE_APP = 56;
    public final static byte CREATE_DEVICE = 42;
    public final static byte UPDATE_DEVICE = 43;
    public final static byte DELETE_DEVICE = 44;
    public final static byte GET_DEVICES = 45;
    public final static byte CREATE_TAG = 46;
    public final static byte UPDATE_TAG = 47;
    public final static byte DELETE_TAG = 48;
    public final static byte GET_TAGS = 49;
    public final static byte UPDATE_FACES = 51;
    public static final byte OUTDATED_APP_NOTIFICATION = 72;
    public final static byte GET_PROJECT_BY_TOKEN = 58;
    public final static byte EMAIL_QR = 59;
    public final static byte CLEAR_GRAPH_DATA = 61;
    public final static byte GET_PROJECT_BY_CLONE_CODE = 63;
    public final static byte UPDATE_TILE_TEMPLATE = 68;
    public final static byte CREATE_TILE_TEMPLATE = 67;
    public final static byte DELETE_TILE_TEMPLATE = 69;
    public final static byte CREATE_REPORT = 77;
    public final static byte FORWARD_HARDWARE = 65;
    public final static byte LOGOUT = 66;
    public final static byte UPDATE_REPORT = 78;
    public final static byte RESET_PASSWORD = 81;
    public final static byte ERASE_REPORTS_DATA = 76;
    public final static byte GET_PROJECT_CLONE_CODE = 62;
    public final static byte DELETE_REPORT = 79;
    public final static byte EXPORT_REPORT = 80;
    public final static byte DEVICE_OFFLINE = 71;
    public final static byte GET_GRAPH_DATA = 60;
    public final static byte GET_PROVISION_TOKEN = 74;
    public final static byte GET_WIDGET = 70;

    /**
     * Maps a received code to the code of the request it answers: getSentAction(11) gives 10,
     * while any other code, such as 20, is returned unchanged.
     */
    public static byte getSentAction(final byte action) {
        if (action == Action.GET_GRAPH_DATA_OLD_RESPONSE) {
            return Action.GET_GRAPH_DATA_OLD;
        }

        return action;
    }

    /**
     * Returns true for exactly five codes: 11, 24, 58, 60 and 63. It lists the old graph reply
     * code 11, but for the newer graph data it lists the request code 60.
     */
    public static boolean isBinaryResponse(byte action) {
        return action == GET_GRAPH_DATA_OLD_RESPONSE ||
                action == LOAD_GZIPPED_PROFILE ||
                action == GET_PROJECT_BY_TOKEN ||
                action == GET_GRAPH_DATA ||
                action == GET_PROJECT_BY_CLONE_CODE;
    }

    /**
     * True only for PING, ACTIVATE_PROJECT, DEACTIVATE_PROJECT and HARDWARE_INFO (6, 7, 8, 17);
     * any other id, HARDWARE (20) included, gives false.
     */
    public static boolean isTransportIndependent(ServerAction action) {
        if (action.getActionId() == PING || action.getActionId() == ACTIVATE_PROJECT
                || action.getActionId() == DEACTIVATE_PROJECT
                || action.getActionId() == HARDWARE_INFO) {
            return true;
        }
        return false;
    }

    /**
     * Nine codes count as energy-affecting, among them ADD_ENERGY and DELETE_TILE_TEMPLATE.
     * GET_ENERGY, CREATE_TILE_TEMPLATE and every UPDATE code fall through to false.
     */
    public static boolean isEnergyAffecting(ServerAction msg) {
        switch (msg.getActionId()) {
            case SAVE_PROJECT:
            case CREATE_PROJECT:
            case DELETE_PROJECT:
            case ADD_ENERGY:
            case DELETE_TILE_TEMPLATE:
            case CREATE_WIDGET:
            case DELETE_WIDGET:
            case CREATE_REPORT:
            case DELETE_REPORT:
                return true;
        }
        return false;
    }

    /**
     * The number and code come from the caller, and the request's action id picks the response
     * class. Ids without a case get a plain ServerResponse tagged with the request's own action
     * id.
     */
    public static ServerResponse getServerResponse(ServerAction message, int number, short code) {
        switch (message.getActionId()) {
            case LOGIN:
                return new LoginResponse(number, code);
            case GET_TOKEN:
            // Fresh and refreshed tokens share one response type.
            case Action.REFRESH_TOKEN:
                return new TokenResponse(number, code);
            case EMAIL:
                return new SendEmailResponse(number, code);
            case GET_GRAPH_DATA_OLD:
                return new GetGraphDataResponse(number, code);
            case LOAD_GZIPPED_PROFILE:
                return new LoadProfileResponse(number, code);
            case GET_GRAPH_DATA:
                // For a GetSuperGraphDataAction the response gets the request itself and true, and
                // the given code is not passed on. Any other message with id 60 gets only the
                // number and code.
                if (message instanceof GetSuperGraphDataAction) {
                    return new GetSuperGraphDataResponse(number, true, (GetSuperGraphDataAction) message);
                }
                return new GetSuperGraphDataResponse(number, code);
            case REGISTER:
                return new RegisterResponse(number, code);
            // SHARE_LOGIN replies reuse LoginResponse, the same as LOGIN.
            case SHARE_LOGIN:
                return new LoginResponse(number, code);
            case GET_ENERGY:
                return new GetEnergyResponse(number, code);
            case ADD_ENERGY:
                // Amount, product id and purchase token are copied from the request. A message
                // with id 37 that is not an AddEnergyAction gets the fixed code 6 instead of the
                // given code.
                if (message instanceof AddEnergyAction) {
                    AddEnergyAction action = (AddEnergyAction) message;
                    return new AddEnergyResponse(number, code, action.getEnergyAmount(), action.getProductId(), action.getPurchaseToken());
                } else {
                    return new AddEnergyResponse(number, (short) 6);
                }
            case GET_SHARED_PROJECT:
                // The token is copied from the request; it is null when the message is not a
                // GetSharedProjectAction.
                if (message instanceof GetSharedProjectAction) {
                    return new GetSharedProjectResponse(number, code, ((GetSharedProjectAction) message).getToken());
                }
                return new GetSharedProjectResponse(number, code, null);
            case GET_SHARE_TOKEN:
            case REFRESH_SHARE_TOKEN:
                // The project id comes from the request, or is -1 when the message is not a
                // ProjectServerAction; in this constructor the project id comes before the number.
                if (message instanceof ProjectServerAction) {
                    return new ShareTokenResponse(((ProjectServerAction) message).getProjectId(), number, code);
                }
                return new ShareTokenResponse(-1, number, code);
        }
        return new ServerResponse(number, code, message.getActionId());
    }

}
