package n;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;

import java.util.List;

/** Billing stand-in: hears the purchases that a purchase flow ends with. */
public interface k {
    void a(e_2 billingResult, List<Purchase> purchases);
}
