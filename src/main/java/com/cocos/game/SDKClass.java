package com.cocos.game;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the SDK classes that SDKWrapper loads.
 */
public class SDKClass {
    protected Activity mainActivity;

    public void init(Activity activity) {
        mainActivity = activity;
    }

    public Context getContext() {
        return mainActivity;
    }
}
