package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the engine's helper: the script's side runs on the main looper here, so that is
 * the game thread that tasks are posted to.
 */
public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
