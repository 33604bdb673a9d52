package n;

/** Billing stand-in: which purchase to consume, by its token. */
public class e_2 {
    public final String purchaseToken;

    private e_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public e_2 a() {
            return new e_2(purchaseToken);
        }
    }
}
