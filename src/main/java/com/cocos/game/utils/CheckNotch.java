package com.cocos.game.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

public class CheckNotch {
    /**
     * True when the activity's window has a display cutout (Android P and later).
     */
    public static boolean hasNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
