package com.zenbefen.android.communication.transport.http.response;

/**
 * The device's answer to the Wi-Fi and server configuration. Only the HTTP status of the reply
 * is read; the body carries nothing the app uses.
 */
public class ConfigResponse {
}
