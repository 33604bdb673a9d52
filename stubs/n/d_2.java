package n;

import com.android.billingclient.api.e_2;

/** Billing stand-in: hears the state of the connection to the store. */
public interface d_2 {
    void onBillingSetupFinished(e_2 billingResult);

    void onBillingServiceDisconnected();
}
