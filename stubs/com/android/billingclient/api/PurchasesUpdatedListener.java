package com.android.billingclient.api;

import java.util.List;

/** Billing stand-in: hears the purchases that a purchase flow ends with. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
