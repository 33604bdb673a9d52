/*
 * Calls GameBridge's static methods with the app launched and checks their effects through
 * Robolectric shadows. The effects checked are device facts, vibration, finishing the activity,
 * starting other apps by intent, the advertising id and the app-rating event. Each test keeps the
 * launched activity, whose shadow records started intents and whose system services are inspected.
 */
package com.cocos.game.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.cocos.game.ScriptSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private ScriptSide script;
    private Activity activity;

    @Before
    public void startApp() {
        script = new ScriptSide("REVIEW_COMPLETE", "getGAID");
        activity = script.app.get();
    }

    @Test
    public void deviceFacts() {
        assertEquals("1.0.0", GameBridge.getPacketVersionName());

        // ShadowBuild sets the release, model and build id that the user agent fills in, so 13, M1
        // and X1 give "Android 13; M1 Build/X1".
        ShadowBuild.setVersionRelease("13");
        ShadowBuild.setModel("M1");
        ShadowBuild.setId("X1");
        assertEquals("UnityPlayer/2022.3.5f1c1 (Linux; U; Android 13; M1 Build/X1)", GameBridge.getUserAgent());

        // Writes a known ANDROID_ID into the activity's secure settings for getAndroidId to read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", GameBridge.getAndroidId());

        // The launched test window reports no display cutout, so no notch.
        assertFalse(GameBridge.checkNotch());
        // AppFlverSdk is among the classes loaded at start, and an unlisted name gives false.
        assertTrue(GameBridge.hasSdkClass("com.cocos.game.sdks.AppFlverSdk"));
        assertFalse(GameBridge.hasSdkClass("com.cocos.game.sdks.NoSuchSdk"));
    }

    @Test
    public void vibratesAndExits() {
        // Asks for 300 ms; the shadow vibrator records that it runs and for how long.
        GameBridge.vibrator(300);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());

        GameBridge.exitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinQQGroupNeedsAnAppThatHandlesIt() {
        // With checkActivities(true), starting an intent that no activity resolves fails, so
        // joinQQGroup gives false while nothing handles QQ's link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(GameBridge.joinQQGroup("K1"));

        // The exact data expected for key K1, which ends the encoded query.
        Intent qq = new Intent().setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com"
                + "%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3DK1"));
        // Registers a QQ activity for that intent, so the start now succeeds.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.tencent.mobileqq";
        handler.activityInfo.name = "com.tencent.mobileqq.JumpActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(qq, handler);
        assertTrue(GameBridge.joinQQGroup("K1"));
        // The started intent's data must match exactly, key included.
        assertEquals(qq.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void openUrlStartsView() {
        // openUrl must start an ACTION_VIEW intent whose data is the given address.
        GameBridge.openUrl("https://example.com/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
    }

    @Test
    public void gaidOnlyOffTheMainThread() throws Exception {
        // On the main thread getGAID gives an empty string instead of the id.
        assertEquals("", GameBridge.getGAID());

        AtomicReference<String> gaid = new AtomicReference<>();
        // From a worker thread it returns an id, and join makes the result visible before the
        // check.
        Thread worker = new Thread(() -> gaid.set(GameBridge.getGAID()));
        worker.start();
        worker.join();
        assertFalse(gaid.get().isEmpty());

        // next() keeps idling the main looper while waiting. The expected text has no off-thread
        // mark, so the answer must reach the script on the game thread.
        script.send("getGAID", null);
        assertEquals("getGAID:" + gaid.get(), script.next());
    }

    @Test
    public void appReviewAnswered() {
        // The app-rating request is answered with the argument null, which the listener prints as
        // "null".
        script.send("openAppReview", null);
        assertEquals(List.of("REVIEW_COMPLETE:null"), script.received());
    }
}
