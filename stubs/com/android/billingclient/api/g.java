package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Billing stand-in: a product's details, from an entry of the store's catalog. An in-app product
 * has a one-time offer, a subscription a list of offers.
 */
public class g {
    private final JSONObject entry;

    g(JSONObject entry) {
        this.entry = entry;
    }

    public String a() {
        return entry.optString("description");
    }

    public String b() {
        return entry.optString("title");
    }

    public OneTimeOffer c() {
        return "inapp".equals(e()) ? new OneTimeOffer() : null;
    }

    public String d() {
        return entry.optString("id");
    }

    public String e() {
        return entry.optString("type");
    }

    public List<e_2> f() {
        return "subs".equals(e()) ? Collections.singletonList(new e_2()) : null;
    }

    public class OneTimeOffer {
        public String a() {
            return entry.optString("price");
        }

        public long b() {
            return entry.optLong("micros");
        }

        public String c() {
            return entry.optString("currency");
        }
    }

    /** A subscription offer. */
    public class e_2 {
        public String a() {
            return d() + ":base";
        }

        public PricingPhases b() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> a() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    /** The one phase of this store's subscriptions: the full price every billing period. */
    public class PricingPhase {
        public String a() {
            return entry.optString("period");
        }

        public String b() {
            return entry.optString("price");
        }

        public String c() {
            return entry.optString("currency");
        }
    }
}
