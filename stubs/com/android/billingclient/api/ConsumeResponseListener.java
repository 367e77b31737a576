// Stand-in for the Play Billing ConsumeResponseListener (the billing library is not served).
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
