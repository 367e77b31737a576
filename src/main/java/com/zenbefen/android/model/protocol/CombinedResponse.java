/*
 * Gathers several ServerResponses under one action id. The combined response itself carries
 * message id -1 and code OK, and getResponses returns the live list in add order.
 */
package com.zenbefen.android.model.protocol;

import java.util.LinkedList;

public class CombinedResponse extends ServerResponse {

    private final LinkedList<ServerResponse> responses = new LinkedList<>();

    public CombinedResponse(byte actionId) {
        super(-1, ServerResponse.OK, actionId);
    }

    public void add(ServerResponse response) {
        responses.add(response);
    }

    public LinkedList<ServerResponse> getResponses() {
        return responses;
    }

}
