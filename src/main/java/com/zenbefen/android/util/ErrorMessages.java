/*
 * Turns the code of a failed ServerResponse into a message for the user. Every public method
 * passes response.getCode() to the private getErrorResId switch, which picks a StringResources
 * string id. The Context overloads then resolve that id to text with getString. The Fragment
 * overloads return the bare id and leave the lookup to the caller. Any code the switch does not
 * list falls to error_unknown, so the methods always have a message to return.
 */
package com.zenbefen.android.util;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zenbefen.android.model.protocol.ServerResponse;

import cc.zenbefen.export.AppResources.StringResources;

/**
 * Turns a failed response's code into the text shown to the user.
 */
public final class ErrorMessages {

    /**
     * Only static lookups live here, so the class is never instantiated.
     */
    private ErrorMessages() {
    }

    /**
     * The three Context methods are interchangeable: the same response gives the same string from
     * each.
     */
    public static String getMessage(Context context, ServerResponse response) {
        return context.getString(getErrorResId(response.getCode()));
    }

    public static String getResponseError(Context context, ServerResponse response) {
        return context.getString(getErrorResId(response.getCode()));
    }

    public static String getErrorMessage(Context context, ServerResponse response) {
        return context.getString(getErrorResId(response.getCode()));
    }

    /**
     * The fragment argument does not affect the result; the same response gives the same id from
     * either Fragment overload.
     */
    public static int getErrorMessage(Fragment fragment, ServerResponse response) {
        return getErrorResId(response.getCode());
    }

    public static int getErrorResId(Fragment fragment, ServerResponse response) {
        return getErrorResId(response.getCode());
    }

    /**
     * Each case returns at once, so the order of cases does not matter. Two case labels with the
     * same value would not compile, so each code maps to one message. For example,
     * SERVER_CONNECT_TIMEOUT gives error_server_timeout.
     */
    private static int getErrorResId(short code) {
        switch (code) {
            case ServerResponse.QUOTA_LIMIT_EXCEPTION:
                return StringResources.error_too_many_requests;
            case ServerResponse.ILLEGAL_COMMAND:
                return StringResources.error_command_malformed;
            case ServerResponse.USER_NOT_REGISTERED:
                return StringResources.error_user_not_registered;
            case ServerResponse.USER_ALREADY_REGISTERED:
                return StringResources.error_user_already_registered;
            case ServerResponse.USER_NOT_AUTHENTICATED:
                return StringResources.error_user_not_logined;
            case ServerResponse.NOT_ALLOWED:
                return StringResources.error_user_not_allowed;
            case ServerResponse.DEVICE_NOT_IN_NETWORK:
                return StringResources.error_board_is_off;
            case ServerResponse.NO_ACTIVE_DASHBOARD:
                return StringResources.error_no_active_project;
            case ServerResponse.INVALID_TOKEN:
                return StringResources.error_invalid_token;
            case ServerResponse.ILLEGAL_COMMAND_BODY:
                return StringResources.error_illegal_body_command;
            case ServerResponse.GET_GRAPH_DATA_EXCEPTION:
                return StringResources.error_get_graph_data_exception;
            case ServerResponse.NO_DATA_EXCEPTION:
                return StringResources.error_no_data;
            case ServerResponse.DEVICE_WENT_OFFLINE:
                return StringResources.error_device_went_offline;
            case ServerResponse.SERVER_EXCEPTION:
                return StringResources.error_server_error;
            case ServerResponse.NOT_SUPPORTED_VERSION:
                return StringResources.error_app_outdated;
            // An account created through Facebook that tries to log in with a password gets its
            // own message, separate from FACEBOOK_NOT_ALLOWED further down.
            case ServerResponse.FACEBOOK_USER_LOGIN_WITH_PASS:
                return StringResources.error_facebook_login_with_psw;
            case ServerResponse.SERVER_CONNECT_BROKEN:
                return StringResources.error_server_connect_error;
            case ServerResponse.SERVER_CONNECT_EXCEPTION:
                return StringResources.error_connection_problem;
            case ServerResponse.SERVER_CONNECT_TIMEOUT:
                return StringResources.error_server_timeout;
            case ServerResponse.SERVER_RECONNECTING:
                return StringResources.error_connect_to_server;
            case ServerResponse.SERVER_CLOSED:
                return StringResources.error_server_close;
            case ServerResponse.INTERNET_NOT_ALLOWED:
                return StringResources.error_permission_internet;
            case ServerResponse.FACEBOOK_NOT_ALLOWED:
                return StringResources.error_facebook_login_failed;
            case ServerResponse.BLUETOOTH_NOT_ALLOWED:
                return StringResources.error_permission_bluetooth;
            case ServerResponse.INTERNET_NOT_AVAILABLE:
                return StringResources.error_network_is_off;
            case ServerResponse.BLUETOOTH_CONNECT_TIMEOUT:
                return StringResources.error_bluetooth_timeout;
            // These six Bluetooth failures fall through to one shared connect error. A code that
            // needs its own text must be moved out of this group.
            case ServerResponse.BLUETOOTH_DISCONNECTED:
            case ServerResponse.BLUETOOTH_NOT_PAIRED:
            case ServerResponse.BLUETOOTH_UNKNOWN_DEVICE:
            case ServerResponse.BLUETOOTH_CONNECT_EXCEPTION:
            case ServerResponse.BLUETOOTH_CLOSED:
            case ServerResponse.BLUETOOTH_LOGIN_FAILED:
                return StringResources.error_bluetooth_connect;
            case ServerResponse.GET_SERVER_EXCEPTION:
                return StringResources.error_get_server;
            // Codes not listed above, including any new ones in ServerResponse, show this generic
            // message until a case is added for them.
            default:
                return StringResources.error_unknown;
        }
    }
}
