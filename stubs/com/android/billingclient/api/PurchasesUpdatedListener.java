// Stand-in for the Play Billing PurchasesUpdatedListener (the billing library is not served).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
