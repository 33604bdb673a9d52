/*
 * One shared instance takes the activity and builds each class named in SDK_CLASSES by reflection,
 * through its no-argument constructor. It hands each new instance the activity and keeps them all
 * for getActivity and the class-name lookup.
 */
package com.cocos.service;

import android.app.Activity;
import android.util.Log;

import com.cocos.game.SDKClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the game's SDK classes and starts each with the activity.
 */
public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    private static final String[] SDK_CLASSES = {
            "com.cocos.game.sdks.GameBridge",
            "com.cocos.game.sdks.AppFlverSdk",
    };
    private static final SDKWrapper mInstance = new SDKWrapper();

    private Activity mActivity;
    private final List<SDKClass> sdkClasses = new ArrayList<>();

    public static SDKWrapper shared() {
        return mInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        // Clearing first means a second init replaces the list instead of adding duplicates.
        sdkClasses.clear();
        for (String className : SDK_CLASSES) {
            try {
                SDKClass sdk = (SDKClass) Class.forName(className).getDeclaredConstructor().newInstance();
                sdkClasses.add(sdk);
                sdk.init(activity);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot load " + className + ": " + e);
            }
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Exact match on the fully qualified name of a loaded instance, such as
     * com.cocos.game.sdks.GameBridge.
     */
    public boolean hasCalss(String className) {
        for (SDKClass sdk : sdkClasses) {
            if (sdk.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
