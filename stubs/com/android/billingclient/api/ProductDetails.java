package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Billing stand-in: a product's details, from an entry of the store's catalog. An in-app product
 * has a one-time offer, a subscription a list of offers.
 */
public class ProductDetails {
    private final JSONObject entry;

    ProductDetails(JSONObject entry) {
        this.entry = entry;
    }

    public String getDescription() {
        return entry.optString("description");
    }

    public String getName() {
        return entry.optString("name");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return "inapp".equals(getProductType()) ? new OneTimePurchaseOfferDetails() : null;
    }

    public String getProductId() {
        return entry.optString("id");
    }

    public String getProductType() {
        return entry.optString("type");
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return "subs".equals(getProductType()) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return entry.optString("price");
        }

        public long getPriceAmountMicros() {
            return entry.optLong("micros");
        }

        public String getPriceCurrencyCode() {
            return entry.optString("currency");
        }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            // Real offer tokens are opaque strings from Google Play; this stub builds one from the
            // product id.
            return getProductId() + ":base";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            // Always one phase here, while the real list can hold trial and introductory phases
            // before the recurring one.
            return Collections.singletonList(new PricingPhase());
        }
    }

    /** The one phase of this store's subscriptions: the full price every billing period. */
    public class PricingPhase {
        public String getBillingPeriod() {
            return entry.optString("period");
        }

        public String getFormattedPrice() {
            return entry.optString("price");
        }

        public String getPriceCurrencyCode() {
            return entry.optString("currency");
        }
    }
}
