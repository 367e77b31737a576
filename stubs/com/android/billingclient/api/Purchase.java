// Stand-in for the Play Billing Purchase (the billing library is not served): the stand-in client never
// reports one, but the type and its query result are what the code reads.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String originalJson;
    private final String sku;
    private final String purchaseToken;

    public Purchase(String originalJson, String sku, String purchaseToken) {
        this.originalJson = originalJson;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
