package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Billing stand-in: a purchase made in this store, bought and owned until consumed. */
public class Purchase {
    private static final Random random = new Random();

    private final AccountIdentifiers accountIdentifiers;
    private final String orderId = String.format("GPA.%04d-%04d-%04d-%05d",
            random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
    private final List<String> productIds;
    private final long purchaseTime = System.currentTimeMillis();
    private final String purchaseToken = UUID.randomUUID().toString();
    private final boolean autoRenewing;
    final String productType;
    boolean acknowledged;

    Purchase(List<String> productIds, String productType, String accountId, String profileId) {
        this.productIds = productIds;
        this.productType = productType;
        this.autoRenewing = "subs".equals(productType);
        this.accountIdentifiers = new AccountIdentifiers(accountId, profileId);
    }

    public AccountIdentifiers a() {
        return accountIdentifiers;
    }

    public String b() {
        return orderId;
    }

    public String c() {
        Map<String, Object> json = new HashMap<>();
        json.put("orderId", orderId);
        json.put("productIds", productIds);
        json.put("purchaseTime", purchaseTime);
        json.put("purchaseToken", purchaseToken);
        json.put("acknowledged", acknowledged);
        return new JSONObject(json).toString();
    }

    public List<String> d() {
        return productIds;
    }

    /** 1: purchased; this store has no pending purchases. */
    public int e() {
        return 1;
    }

    public long f() {
        return purchaseTime;
    }

    public String g() {
        return purchaseToken;
    }

    public boolean i() {
        return acknowledged;
    }

    public boolean j() {
        return autoRenewing;
    }

    public static class AccountIdentifiers {
        private final String accountId;
        private final String profileId;

        AccountIdentifiers(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String a() {
            return accountId;
        }

        public String b() {
            return profileId;
        }
    }
}
