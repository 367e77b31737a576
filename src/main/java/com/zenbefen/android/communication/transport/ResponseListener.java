/*
 * Callback that receives a result for the request id, as a ServerResponse, a raw MessageBase or a
 * Response.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;

public interface ResponseListener {
    void onResponse(int id, ServerResponse serverResponse);

    void onResponse(int id, MessageBase response);

    void onResponse(int id, Response response);
}
