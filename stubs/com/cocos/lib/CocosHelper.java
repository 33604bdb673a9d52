package com.cocos.lib;

/**
 * Stand-in for the engine's helper: there is no separate game thread here, so the task runs at
 * once.
 */
public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
