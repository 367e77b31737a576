/*
 * Handles energy additions: the outgoing action is passed to the service, and the server's reply
 * code decides whether the purchase behind it is consumed before an AddEnergyResponse is built.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.response.AddEnergyResponse;

/**
 * Handler for add energy action
 *
 */
final class AddEnergyHandler extends ResponseHandler {

    @Override
    public boolean handleAction(ServerAction serverAction, CommunicationService service) {
        service.onEnergyAdded((AddEnergyAction) serverAction);
        return true;
    }

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        AddEnergyAction action = (AddEnergyAction) serverAction;

        short code = response.getResponseCode();
        // Only codes 200 and 6 consume the purchase, and only for actions that carry a product id;
        // any other code leaves the purchase token unconsumed.
        if (code == 200 || code == 6) {
            if (action.getProductId() != null) {
                service.consumePurchase(action.getPurchaseToken());
            }
        }

        return new AddEnergyResponse(response.getMessageId(), code, action.getEnergyAmount(),
                action.getProductId(), action.getPurchaseToken());
    }

}
