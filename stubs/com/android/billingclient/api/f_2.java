package com.android.billingclient.api;

/** Billing stand-in: the pending-purchase parameters; this store has no pending purchases. */
public class f_2 {
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        public Builder b() {
            return this;
        }

        public Builder c() {
            return this;
        }

        public f_2 a() {
            return new f_2();
        }
    }
}
