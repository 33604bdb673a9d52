package com.appsflyer.deeplink;

/** Stand-in for the AppsFlyer SDK's deep-link callback. */
public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
