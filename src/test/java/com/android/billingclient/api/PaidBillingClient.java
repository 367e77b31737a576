package com.android.billingclient.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test code only: a store that reports one paid, unconsumed energy purchase (the billing stand-in answers unpaid). */
@Implements(BillingClient.class)
public class PaidBillingClient {

    private static final int OK = 0, ITEM_NOT_OWNED = 8; // the billing library's response codes
    private static final List<Purchase> owned = new ArrayList<>();

    public static void reset() {
        owned.clear();
        owned.add(new Purchase("{}", "energy_1000", "purchase-1"));
    }

    @Implementation
    protected Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, owned.isEmpty() ? null : new ArrayList<>(owned));
    }

    @Implementation
    protected void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        boolean wasOwned = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        listener.onConsumeResponse(wasOwned ? OK : ITEM_NOT_OWNED, purchaseToken);
    }
}
