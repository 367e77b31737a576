/*
 * Holds the server's reply to an energy purchase, carrying the amount and the store product and
 * purchase-token strings.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class AddEnergyResponse extends ServerResponse {

    private final int amount;
    private final String productId;
    private final String purchaseToken;

    public AddEnergyResponse(int messageId, short status) {
        // Status-only replies get amount 0 and empty strings instead of nulls, so callers can read
        // the getters without null checks.
        this(messageId, status, 0, "", "");
    }

    public AddEnergyResponse(int messageId, short status, int amount, String productId, String purchaseToken) {
        // Type code 37 is fixed for every instance, whichever constructor is used.
        super(messageId, status, (byte) 37);
        this.amount = amount;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getAmount() {
        return amount;
    }
}
