package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import n.a_2;
import n.k;
import n.l_2;

/**
 * Stand-in for the Google Play billing client (the Play Store does not run here). It sells the
 * products of catalog.json beside it. The connection succeeds at once and subscriptions are
 * supported. The buyer does not pay: every purchase flow ends with 1 (user canceled) and nothing
 * is owned. Only tests set {@link #paid}; then a flow makes a purchase that is owned until
 * consumed.
 */
public class b_2 {
    public interface ProductDetailsListener {
        void a(e_2 billingResult, List<g> productDetailsList);
    }

    public interface PurchasesListener {
        void a(e_2 billingResult, List<Purchase> purchases);
    }

    public interface AcknowledgeListener {
        void a(e_2 billingResult);
    }

    public interface ConsumeListener {
        void a(e_2 billingResult, String purchaseToken);
    }

    /** Set by tests only: the buyer pays. */
    static boolean paid = false;

    private static final e_2 OK = new e_2(0, "");
    private static final e_2 ITEM_NOT_OWNED = new e_2(8, "Item not owned");

    private final k purchasesUpdatedListener;
    private final List<g> catalog = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private b_2(k purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        try (InputStream in = b_2.class.getResourceAsStream("catalog.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length(); i++) {
                catalog.add(new g(entries.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the store's catalog", e);
        }
    }

    public static Builder g(Context context) {
        return new Builder();
    }

    public static class Builder {
        private k purchasesUpdatedListener;

        public Builder d(k purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public Builder c(f_2 pendingPurchasesParams) {
            return this;
        }

        public b_2 a() {
            return new b_2(purchasesUpdatedListener);
        }
    }

    /** Starts the connection. */
    public void j(n.d_2 listener) {
        ready = true;
        listener.onBillingSetupFinished(OK);
    }

    public boolean e() {
        return ready;
    }

    /** Whether a feature is supported: here only "subscriptions". */
    public e_2 d(String feature) {
        return "subscriptions".equals(feature) ? OK : new e_2(-2, "Feature not supported: " + feature);
    }

    /** Product details of the catalog entries whose id and type were asked for. */
    public void h(h_2 params, ProductDetailsListener listener) {
        List<g> found = new ArrayList<>();
        for (h_2.b_2 product : params.products) {
            for (g details : catalog) {
                if (details.d().equals(product.productId) && details.e().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        listener.a(OK, found);
    }

    /** Launches the purchase flow. */
    public e_2 f(Activity activity, d_2 params) {
        if (!paid) {
            purchasesUpdatedListener.a(new e_2(1, "User canceled"), null);
            return OK;
        }
        List<String> productIds = new ArrayList<>();
        for (d_2.b_2 product : params.products) {
            productIds.add(product.productDetails.d());
        }
        Purchase purchase = new Purchase(productIds, params.products.get(0).productDetails.e(),
                params.accountId, params.profileId);
        owned.add(purchase);
        List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        purchasesUpdatedListener.a(OK, bought);
        return OK;
    }

    /** The owned purchases of a product type. */
    public void i(l_2 params, PurchasesListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        listener.a(OK, found);
    }

    public void a(a_2 params, AcknowledgeListener listener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase == null) {
            listener.a(ITEM_NOT_OWNED);
            return;
        }
        purchase.acknowledged = true;
        listener.a(OK);
    }

    public void b(n.e_2 params, ConsumeListener listener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase == null) {
            listener.a(ITEM_NOT_OWNED, params.purchaseToken);
            return;
        }
        owned.remove(purchase);
        listener.a(OK, params.purchaseToken);
    }

    /** Ends the connection. */
    public void c() {
        ready = false;
    }

    private Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.g().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
