/*
 * Drives GoogleBilling through the launched activity and the script bridge, against a
 * BillingClient that sells its catalog's products and lets a purchase through only while its
 * static paid flag is set. Each test starts the app and asks for one subscription id and two
 * in-app ids. Answers are read back as "event:json" strings collected by the script side. The
 * after-hook clears paid, so every test begins with a buyer who does not pay.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.game.ScriptSide;
import com.cocos.game.sdks.GoogleSdk.billing.GoogleBilling;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** GoogleBilling through the started app; in this package so that tests alone can make the buyer pay. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    /**
     * Thirty days in milliseconds: 30*24*60*60*1000 = 2,592,000,000. That is above the int maximum
     * of 2,147,483,647, hence the long literal.
     */
    private static final long MONTH = 30L * 24 * 60 * 60 * 1000;
    private ScriptSide script;

    @Before
    public void startApp() {
        // Listens for the four result events, launches the activity, then asks for vip_monthly as
        // a subscription and coins_100 and gems_5 as in-app products.
        script = new ScriptSide("productDetails", "productIdsReceived", "purchaseResult", "activeSubscriptions");
        script.send("requestProductIds", "{\"subs\":[\"vip_monthly\"],\"inapp\":[\"coins_100\",\"gems_5\"]}");
    }

    @After
    public void unpaid() {
        // paid is static, so clearing it keeps a paying buyer out of the next test.
        BillingClient.paid = false;
    }

    /**
     * Expects exactly one received event of the given name and parses what follows "event:". For
     * purchaseResult, 14 characters plus the colon are stripped.
     */
    private JSONObject result(String event) throws Exception {
        List<String> received = script.received();
        assertEquals(1, received.size());
        assertTrue(received.get(0).startsWith(event + ":"));
        return new JSONObject(received.get(0).substring(event.length() + 1));
    }

    private JSONObject buy(String productId) throws Exception {
        // The order id is "o-" plus the product id, so coins_100 gives o-coins_100, which the paid
        // test expects back.
        script.send("purchaseProduct", "{\"productId\":\"" + productId + "\",\"orderId\":\"o-" + productId + "\"}");
        return result("purchaseResult");
    }

    @Test
    public void productDetailsOfAskedIdsOnceConnected() {
        // One details answer per type. gems_5 appears in neither, and only the in-app entry
        // carries price_amount_micros: 990000 for $0.99.
        assertEquals(List.of(
                "productDetails:{\"subs\":[{\"title\":\"VIP Monthly\",\"productId\":\"vip_monthly\",\"name\":\"VIP Monthly\","
                        + "\"description\":\"VIP pass, renewed every month\",\"price\":\"$4.99\",\"priceCurrencyCode\":\"USD\","
                        + "\"type\":\"subs\"}],\"inapp\":[]}",
                "productDetails:{\"subs\":[],\"inapp\":[{\"title\":\"100 Coins\",\"productId\":\"coins_100\",\"name\":\"100 Coins\","
                        + "\"description\":\"A bag of 100 coins\",\"price\":\"$0.99\",\"priceCurrencyCode\":\"USD\","
                        + "\"type\":\"inapp\",\"price_amount_micros\":990000}]}"),
                script.received());

        // With the activity destroyed, a new id request only gets the waiting-for-connection
        // notice, not details.
        script.app.pause().stop().destroy();
        script.send("requestProductIds", "{\"inapp\":[\"coins_100\"]}");
        assertEquals(List.of("productIdsReceived:商品 ID 已接收，等待连接"), script.received());
    }

    @Test
    public void unpaidAndUnknownPurchasesFail() throws Exception {
        // Drains the details answers from start-up so result() sees just the purchase answer.
        script.received();
        // Unpaid, the flow is canceled, which reaches the script as errorCode 1, the USER_CANCELED
        // code.
        JSONObject canceled = buy("coins_100");
        assertFalse(canceled.getBoolean("success"));
        assertEquals("coins_100", canceled.getString("productId"));
        assertEquals(1, canceled.getInt("errorCode"));

        // gems_5 got no details at start, and buying it fails with errorCode 3 instead of the
        // cancel code.
        JSONObject unknown = buy("gems_5");
        assertFalse(unknown.getBoolean("success"));
        assertEquals(3, unknown.getInt("errorCode"));

        // Nothing was bought, so the active-subscription list is empty.
        script.send("checkActiveSubscriptions", null);
        assertEquals("{\"subscriptions\":[]}", result("activeSubscriptions").toString());
    }

    @Test
    public void paidInAppIsConsumed() throws Exception {
        script.received();
        // Set after start-up, so only the purchase below is paid.
        BillingClient.paid = true;
        JSONObject bought = buy("coins_100");
        assertTrue(bought.getBoolean("success"));
        assertEquals("inapp", bought.getString("productType"));
        assertEquals("o-coins_100", bought.getString("orderId"));
        assertTrue(bought.getString("transactionId").startsWith("GPA."));
        assertEquals(0, bought.getInt("errorCode"));

        // The in-app purchase was consumed, so the pending check run by onResume finds nothing to
        // report again.
        script.app.pause().resume();
        assertEquals(List.of(), script.received());
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndActive() throws Exception {
        script.received();
        BillingClient.paid = true;
        JSONObject bought = buy("vip_monthly");
        assertTrue(bought.getBoolean("success"));
        assertTrue(bought.getBoolean("isAutoRenewing"));
        // Expiry is purchase time plus 30 days: a purchase at 1,000 ms expires at 2,592,001,000.
        assertEquals(bought.getLong("purchaseTime") + MONTH, bought.getLong("expiryTime"));

        script.send("checkActiveSubscriptions", null);
        JSONObject active = result("activeSubscriptions").getJSONArray("subscriptions").getJSONObject(0);
        assertEquals("vip_monthly", active.getString("productId"));
        assertEquals(bought.getLong("expiryTime"), active.getLong("expiryTime"));

        // The subscription was acknowledged but stays owned, so the resume check reports the same
        // transaction again as a purchaseResult.
        script.app.pause().resume();
        JSONObject pending = result("purchaseResult");
        assertTrue(pending.getBoolean("success"));
        assertEquals(bought.getString("transactionId"), pending.getString("transactionId"));
    }

    @Test
    public void subscriptionSupportEndsWithConnection() {
        // A GoogleBilling built outside the activity reports subscription support while connected
        // and none after destroy ends the connection.
        GoogleBilling billing = new GoogleBilling();
        billing.initializeBillingClient();
        assertTrue(billing.isSubscriptionSupported());
        billing.destroy();
        assertFalse(billing.isSubscriptionSupported());
    }
}
