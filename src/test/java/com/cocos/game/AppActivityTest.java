/*
 * Checks what launching AppActivity sets up. SDKWrapper holds the activity and both configured SDK
 * classes, and the Google connection check answers on the bridge until the activity is destroyed.
 * Also checks that Defaults and DefaultsHolder hand out one shared instance.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.defaults.Defaults;
import app.defaults.DefaultsHolder;

import com.cocos.service.SDKWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startLoadsSdkClassesAndBillingConnectsUntilDestroy() {
        // Building ScriptSide launches the activity, so SDKWrapper.init has already run.
        ScriptSide script = new ScriptSide("googleConnectionResult");
        assertSame(script.app.get(), SDKWrapper.shared().getActivity());
        assertTrue(SDKWrapper.shared().hasCalss("com.cocos.game.sdks.GameBridge"));
        assertTrue(SDKWrapper.shared().hasCalss("com.cocos.game.sdks.AppFlverSdk"));

        script.send("checkGoogleConnection", "r1");
        assertEquals(List.of("googleConnectionResult:{\"requestId\":\"r1\",\"isConnected\":true}"), script.received());

        // onDestroy ends billing, so the same check now answers isConnected false.
        script.app.pause().stop().destroy();
        script.send("checkGoogleConnection", "r2");
        assertEquals(List.of("googleConnectionResult:{\"requestId\":\"r2\",\"isConnected\":false}"), script.received());
    }

    @Test
    public void defaultsShareOneState() {
        assertNotNull(Defaults.getInstance());
        assertSame(DefaultsHolder.getInstance(), Defaults.getInstance());
    }
}
