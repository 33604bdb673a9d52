/*
 * On create, starts the SDK classes and then connects Google Play billing. Every resume checks for
 * pending purchases, and on destroy billing ends before the activity's own teardown. The billing
 * client is built in onCreate, which always runs before onResume, so the resume check never sees a
 * null field.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.game.sdks.GoogleSdk.billing.GoogleBilling;
import com.cocos.service.SDKWrapper;

/**
 * The game's activity: starts the SDK classes and Google Play billing.
 */
public class AppActivity extends Activity {
    private GoogleBilling googleBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);
        googleBilling = new GoogleBilling();
        googleBilling.initializeBillingClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleBilling.checkPendingPurchases();
    }

    @Override
    protected void onDestroy() {
        googleBilling.destroy();
        super.onDestroy();
    }
}
