package com.appsflyer;

import android.content.Context;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK, whose attribution servers are not reached from here. It keeps
 * the listeners it is given; sendConversionData and sendDeepLink play the attribution server's
 * side and hand results to them.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private final String uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    /** Attribution server's side: conversion data for this install. */
    public void sendConversionData(Map<String, Object> conversionData) {
        conversionListener.onConversionDataSuccess(conversionData);
    }

    /** Attribution server's side: the result of a deep-link lookup. */
    public void sendDeepLink(DeepLinkResult result) {
        deepLinkListener.onDeepLinking(result);
    }
}
