// Stand-in for the Play Billing client (the billing library is not served). No store is reachable from here, so
// this client answers unpaid: setup succeeds, and queries report that nothing was bought.
package com.android.billingclient.api;

import android.content.Context;

public class BillingClient {

    private static final int OK = 0;
    private static final int ITEM_NOT_OWNED = 8;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No purchase is ever owned: the list is null.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, null);
    }

    /**
     * Nothing was bought, so there is nothing to consume.
     */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(ITEM_NOT_OWNED, purchaseToken);
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
