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

/**
 * Stand-in for the Google Play billing client (the Play Store does not run here). It sells the
 * products of catalog.json beside it. The connection succeeds at once and subscriptions are
 * supported. The buyer does not pay: every purchase flow ends with USER_CANCELED and nothing
 * is owned. Only tests set {@link #paid}; then a flow makes a purchase that is owned until
 * consumed.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    /** Set by tests only: the buyer pays. */
    static boolean paid = false;

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private static final BillingResult ITEM_NOT_OWNED = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final List<ProductDetails> catalog = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length(); i++) {
                catalog.add(new ProductDetails(entries.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the store's catalog", e);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener purchasesUpdatedListener;

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            return this;
        }

        /**
         * Builds without a listener or pending-purchase support. The Play Billing library's build
         * throws when either is missing, and enablePendingPurchases is ignored here.
         */
        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }

    /**
     * Calls back at once on the caller's thread with OK. The real client binds to the Play Store
     * service and answers later.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(OK);
    }

    public boolean isReady() {
        return ready;
    }

    /** Here only "subscriptions" is supported. */
    public BillingResult isFeatureSupported(String feature) {
        // A fixed answer here, where the real client asks the Play Store.
        return "subscriptions".equals(feature) ? OK
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    /** Product details of the catalog entries whose id and type were asked for. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (ProductDetails details : catalog) {
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(OK, found);
    }

    /**
     * Shows no purchase screen, and the listener hears the result before this returns. The real
     * flow reports only after the buyer acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            return OK;
        }
        List<String> productIds = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams product : params.products) {
            productIds.add(product.productDetails.getProductId());
        }
        Purchase purchase = new Purchase(productIds, params.products.get(0).productDetails.getProductType(),
                params.accountId, params.profileId);
        owned.add(purchase);
        List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(OK, bought);
        return OK;
    }

    /** The owned purchases of a product type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(OK, found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase == null) {
            listener.onAcknowledgePurchaseResponse(ITEM_NOT_OWNED);
            return;
        }
        purchase.acknowledged = true;
        listener.onAcknowledgePurchaseResponse(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase == null) {
            listener.onConsumeResponse(ITEM_NOT_OWNED, params.purchaseToken);
            return;
        }
        owned.remove(purchase);
        listener.onConsumeResponse(OK, params.purchaseToken);
    }

    public void endConnection() {
        ready = false;
    }

    private Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
