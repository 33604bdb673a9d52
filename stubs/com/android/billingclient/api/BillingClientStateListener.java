package com.android.billingclient.api;

/** Billing stand-in: hears the state of the connection to the store. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
