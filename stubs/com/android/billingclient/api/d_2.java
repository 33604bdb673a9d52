package com.android.billingclient.api;

import java.util.List;

/** Billing stand-in: purchase flow parameters, the products and the buyer's account and profile ids. */
public class d_2 {
    final List<b_2> products;
    final String accountId;
    final String profileId;

    private d_2(List<b_2> products, String accountId, String profileId) {
        this.products = products;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;
        private String accountId;
        private String profileId;

        public Builder d(List<b_2> products) {
            this.products = products;
            return this;
        }

        public Builder b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder c(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public d_2 a() {
            return new d_2(products, accountId, profileId);
        }
    }

    /** One product to buy, with the offer chosen for a subscription. */
    public static class b_2 {
        final g productDetails;

        private b_2(g productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private g productDetails;

            public Builder c(g productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** The subscription offer; this store has one offer a subscription. */
            public Builder b(String offerToken) {
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails);
            }
        }
    }
}
