package com.android.billingclient.api;

/** Billing stand-in: a result, its response code (0 OK, 1 user canceled, 8 item not owned) and message. */
public class e_2 {
    private final int responseCode;
    private final String debugMessage;

    e_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
