/*
 * Pushes conversion data and deep links in through AppsFlyerLib and checks what the game script
 * receives as the referrer code taken from deep_link_sub2. Each test launches the app listening
 * for getChid, reEnterApp and getAppsflyerId. A getChid request waits until conversion data has
 * come, and a link's code outlives later conversion data that has none.
 */
package com.cocos.game.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.cocos.game.ScriptSide;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppFlverSdkTest {
    private ScriptSide script;
    /**
     * The shared library instance, used to push conversion data and deep links as if they came
     * from the server.
     */
    private final AppsFlyerLib server = AppsFlyerLib.getInstance();

    @Before
    public void startApp() {
        script = new ScriptSide("getChid", "reEnterApp", "getAppsflyerId");
    }

    /**
     * Conversion data with only af_status set; callers add deep_link_sub2 to carry a code.
     */
    private static Map<String, Object> conversion(String status) {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", status);
        return data;
    }

    /**
     * A link result made from a click-event JSON, with no error.
     */
    private static DeepLinkResult link(String clickEvent, boolean deferred) throws Exception {
        return new DeepLinkResult(new DeepLink(new JSONObject(clickEvent), deferred), null);
    }

    @Test
    public void getChidAnsweredOnlyOnceConversionDataCame() {
        // Asked before any conversion data, getChid gets no answer. An empty map throws
        // NullPointerException and still releases none.
        script.send("getChid", null);
        assertThrows(NullPointerException.class, () -> server.sendConversionData(new HashMap<>()));
        assertEquals(List.of(), script.received());

        // Organic data without a code answers both the waiting request and this one with an empty
        // code.
        server.sendConversionData(conversion("Organic"));
        script.send("getChid", null);
        assertEquals(List.of("getChid:", "getChid:"), script.received());

        // Data carrying R5 gives two getChid:R5 lines, one for the new data and one for the
        // request.
        Map<String, Object> referred = conversion("Organic");
        referred.put("deep_link_sub2", "R5");
        server.sendConversionData(referred);
        script.send("getChid", null);
        assertEquals(List.of("getChid:R5", "getChid:R5"), script.received());
    }

    @Test
    public void directLinkThenDeferredSkippedOnce() throws Exception {
        // A direct link, not deferred, sends reEnterApp with 0 first and then the link's code.
        server.sendDeepLink(link("{\"deep_link_sub2\":\"R7\"}", false));
        assertEquals(List.of("reEnterApp:0", "getChid:R7"), script.received());

        // After a direct link, the next deferred link is dropped once, and the deferred link after
        // it is delivered.
        server.sendDeepLink(link("{\"deep_link_sub2\":\"R8\"}", true));
        assertEquals(List.of(), script.received());
        server.sendDeepLink(link("{\"deep_link_sub2\":\"R9\"}", true));
        assertEquals(List.of("getChid:R9"), script.received());

        // Conversion data without a code still sends getChid, but it keeps R9 from the last link.
        server.sendConversionData(conversion("Organic"));
        assertEquals(List.of("getChid:R9"), script.received());
    }

    @Test
    public void linkWithoutReferrerNotFoundAndError() throws Exception {
        // A link without deep_link_sub2 answers 0.
        server.sendDeepLink(link("{}", true));
        assertEquals(List.of("getChid:0"), script.received());

        // A result with neither a link nor an error sends nothing.
        server.sendDeepLink(new DeepLinkResult(null, null));
        assertEquals(List.of(), script.received());

        // An error result, here TIMEOUT, answers 0.
        server.sendDeepLink(new DeepLinkResult(null, DeepLinkResult.Error.TIMEOUT));
        assertEquals(List.of("getChid:0"), script.received());
    }

    @Test
    public void appsflyerIdAnswered() {
        // The answer must be whatever id the library gives for a null context.
        script.send("getAppsflyerId", null);
        assertEquals(List.of("getAppsflyerId:" + server.getAppsFlyerUID(null)), script.received());
    }
}
