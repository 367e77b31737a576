package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * The account's energy balance; -1 when it was not given or could not be read.
 */
public final class GetEnergyResponse extends ServerResponse {

    private int energy = -1;

    public GetEnergyResponse(int messageId, short status) {
        super(messageId, status, Action.GET_ENERGY);
    }

    public GetEnergyResponse(int messageId, short status, int energy) {
        super(messageId, status, Action.GET_ENERGY);
        this.energy = energy;
    }
}
