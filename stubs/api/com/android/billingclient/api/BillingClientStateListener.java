// Stand-in for Google Play Billing (not served on Maven Central): a listener of the stand-in BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
