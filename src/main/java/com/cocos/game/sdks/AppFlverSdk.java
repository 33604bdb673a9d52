/*
 * Sets up the AppsFlyer attribution library and passes a channel id to script over the JSB bridge.
 * init registers a conversion-data listener and a deep-link listener, then starts the library,
 * then adds two script event listeners. Both library listeners write the shared deep_link_sub2
 * field and answer script with the "getChid" event. conversionData records that conversion data
 * has arrived, so later script requests for "getChid" can be answered.
 * deferred_deep_link_processed_flag passes state from one deep-link callback to the next.
 */
package com.cocos.game.sdks;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.cocos.game.SDKClass;
import com.cocos.lib.JsbBridgeWrapper;

import java.util.Map;
import java.util.Objects;

public class AppFlverSdk extends SDKClass {
    private String LOG_TAG = "AppFlverSdk";
    /**
     * Channel id sent with "getChid". A found deep link carrying the key always overwrites it,
     * while conversion data fills it only while it is null or empty.
     */
    private String deep_link_sub2 = "";
    /**
     * Stays null until the first successful conversion callback; the script "getChid" listener
     * only replies once it is set.
     */
    Map<String, Object> conversionData =null;

    /**
     * Set to true after a found deep link is handled. The next deferred deep link sees true, is
     * skipped with no event, and resets the flag to false.
     */
    private boolean deferred_deep_link_processed_flag=false;

    @Override
    public void init(Activity activity){
        super.init(activity);
        AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
        // Conversion listener
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String key : conversionData.keySet()) {
                    Log.d(
                            LOG_TAG,
                            "Conversion attribute: "
                                    + key
                                    + " = "
                                    + conversionData.get(key));
                }

                // requireNonNull throws NullPointerException when "af_status" or "is_first_launch"
                // is missing, which ends the callback before deep_link_sub2 is stored or "getChid"
                // is sent.
                Object the_status =
                        conversionData.get("af_status");
                Objects.requireNonNull(the_status);
                // Only "Non-organic" goes on to check first launch; any other status is logged as
                // organic. Both branches only log.
                if (the_status.toString().equals("Non-organic")) {
                    Object is_first_launch =
                            conversionData.get("is_first_launch");
                    Objects.requireNonNull(is_first_launch);
                    if (is_first_launch.toString().equals("true")) {
                        Log.d(
                                LOG_TAG,
                                "Conversion: First Launch");
                    } else {
                        Log.d(
                                LOG_TAG,
                                "Conversion: Not First Launch");
                    }
                } else {
                    Log.d(
                            LOG_TAG,
                            "Conversion: This is an organic install.");
                }

                // Get deep link keys
                if(deep_link_sub2==null || deep_link_sub2.isEmpty()){
                    // Objects.toString supplies "" when the key is absent. For example, if a deep
                    // link already set "abc", it is kept; if the field is empty and the map lacks
                    // the key, it stays "".
                    deep_link_sub2=Objects.toString(conversionData.get( "deep_link_sub2"), "");
                }
                // The outer-class qualifier is needed because the parameter shadows the field.
                AppFlverSdk.this.conversionData=conversionData;
                // Dispatched on every successful callback, even when the value is "".
                JsbBridgeWrapper.getInstance().dispatchEventToScript("getChid", deep_link_sub2);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(
                        LOG_TAG,
                        "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(
                        LOG_TAG,
                        "onAppOpenAttribution: This is fake call.");

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(
                        LOG_TAG,
                        "error onAttributionFailure : " + errorMessage);
            }
        };
        DeepLinkListener deepLinkListener=new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                // FOUND reads the link, NOT_FOUND only logs, and any other status is treated as an
                // error.
                DeepLinkResult.Status dplStatus = deepLinkResult.getStatus();
                if (dplStatus == DeepLinkResult.Status.FOUND) {
                    Log.d(LOG_TAG, "Deep link found");

                    DeepLink deepLinkObj = deepLinkResult.getDeepLink();


                    // A null deepLinkObj throws here and the handler returns, so the code below
                    // never sees null.
                    try {
                        Log.d(LOG_TAG, "The DeepLink data is: " + deepLinkObj.toString());

                    } catch (Exception e) {
                        Log.d(LOG_TAG, "DeepLink data came back null");
                        return;
                    }

                    // A deferred link is processed unless the flag was set by an earlier link. A
                    // direct link first tells script "reEnterApp" with "0".
                    if(deepLinkObj.isDeferred()) {
                        Log.d(LOG_TAG, "This is a deferred deep link");
                        if(deferred_deep_link_processed_flag){
                            Log.d(LOG_TAG, "Deferred deep link was already processed by GCD. This iteration can be skipped.");
                            deferred_deep_link_processed_flag=false;
                            return;
                        }

                    }
                    else {
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("reEnterApp", "0");
                        Log.d(LOG_TAG, "This is a direct deep link");
                    }

                    try {

                        // When the click event lacks the key, referrerId stays "0" and
                        // deep_link_sub2 is left unchanged. Any exception skips both setting the
                        // flag and dispatching.
                        boolean hasReferrerId = deepLinkObj.getClickEvent().has("deep_link_sub2");
                        String referrerId = "0";
                        if (hasReferrerId) {
                            referrerId = deepLinkObj.getStringValue("deep_link_sub2");
                            deep_link_sub2 =referrerId;
                            Log.d(LOG_TAG, "The referrerID is: " + referrerId);
                        } else {
                            Log.d(LOG_TAG, "deep_link_sub2/Referrer ID not found");
                        }
                        // Set for direct and deferred links alike, so a deferred link arriving
                        // after either kind is skipped once.
                        deferred_deep_link_processed_flag=true;
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("getChid", referrerId);
                    }
                    catch (Exception e) {
                        Log.d(LOG_TAG, "There's been an error: " +e.toString());
                    }
                }
                else if (dplStatus == DeepLinkResult.Status.NOT_FOUND) {
                    Log.d(LOG_TAG, "Deep link not found");
                }
                else {
                    // On error script still receives "0", whereas NOT_FOUND sends nothing.
                    JsbBridgeWrapper.getInstance().dispatchEventToScript("getChid", "0");
                    // Dplink failed - error
                    DeepLinkResult.Error dplError = deepLinkResult.getError();
                    Log.d(LOG_TAG, "There was an error getting Deep Link data: " + dplError.toString());
                }

            }
        };
        // Both listeners are registered before start is called below.
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkListener);
        // Initialize AppsFlyer SDK
        appsflyer.init("YOUR_APPSFLYER_DEV_KEY", conversionListener, activity);

        // Start tracking
        appsflyer.start(activity);
        JsbBridgeWrapper bridge= JsbBridgeWrapper.getInstance();
        // The incoming data is ignored. Before conversion data arrives nothing is sent; the
        // conversion listener sends the value itself when it fires.
        bridge.addScriptEventListener("getChid", (data)->{
            if(conversionData!=null){
                JsbBridgeWrapper.getInstance().dispatchEventToScript("getChid", deep_link_sub2);
            }
        });
        // Replies under the same event name with the library's install id, read through
        // mainActivity from SDKClass.
        bridge.addScriptEventListener("getAppsflyerId", (data)->{
            String appsFlyerUID =  AppsFlyerLib.getInstance().getAppsFlyerUID(mainActivity);
            System.out.print("getAppsflyerId:"+appsFlyerUID);
            bridge.dispatchEventToScript("getAppsflyerId",appsFlyerUID);
        });
    }
}
