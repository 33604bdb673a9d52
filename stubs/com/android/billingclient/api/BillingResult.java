package com.android.billingclient.api;

/** Billing stand-in: a result, its response code and message. */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    /**
     * Package-private here; the real class is built through newBuilder().
     */
    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
