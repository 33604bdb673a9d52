package com.appsflyer.deeplink;

/** Stand-in for the AppsFlyer SDK's deep-link lookup result. */
public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    /**
     * The real SDK's Error enum has more values, such as HTTP_STATUS_CODE.
     */
    public enum Error { TIMEOUT, NETWORK }

    private final DeepLink deepLink;
    private final Error error;

    public DeepLinkResult(DeepLink deepLink, Error error) {
        this.deepLink = deepLink;
        this.error = error;
    }

    public Status getStatus() {
        if (error != null) {
            return Status.ERROR;
        }
        return deepLink != null ? Status.FOUND : Status.NOT_FOUND;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }

    public Error getError() {
        return error;
    }
}
