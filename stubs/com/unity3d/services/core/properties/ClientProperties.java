package com.unity3d.services.core.properties;

import android.content.Context;

/**
 * Stand-in for Unity Ads' client properties. Nothing here initializes Unity Ads, so the
 * application context is the running application's.
 */
public class ClientProperties {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
