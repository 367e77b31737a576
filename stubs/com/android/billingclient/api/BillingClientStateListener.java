// Stand-in for the Play Billing BillingClientStateListener (the billing library is not served).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
