// Stand-in for the Play Billing client (the billing library is not served). No store is reachable from here, so
// this client answers unpaid: setup succeeds, and queries report that nothing was bought (test code may set purchases).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /** Purchases the store reports as bought and not yet consumed; empty unless test code sets them. */
    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    /** For test code only: the store reports these purchases as bought. */
    public static void setOwnedPurchases(Purchase... purchases) {
        owned.clear();
        owned.addAll(Arrays.asList(purchases));
    }

    /**
     * Unless test code set purchases, none is owned: the list is null.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, owned.isEmpty() ? null : new ArrayList<>(owned));
    }

    /**
     * An owned purchase is consumed once; anything else is not owned.
     */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                consumeListener.onConsumeResponse(OK, purchaseToken);
                return;
            }
        }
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
