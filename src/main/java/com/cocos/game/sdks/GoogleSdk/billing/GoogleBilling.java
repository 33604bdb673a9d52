/*
 * Connects the Cocos script layer to Google Play Billing through JsbBridgeWrapper events.
 * initializeBillingClient has to run first: it builds the BillingClient, registers the script
 * listeners and starts the connection. Product IDs sent by the script are stored in two ID lists,
 * and their queried ProductDetails are cached in two maps. purchaseProduct launches a billing flow
 * from those cached details. The Play result comes back through purchasesUpdatedListener into
 * handlePurchase, which acknowledges a subscription or consumes a one-time product, and
 * sendPurchaseResultToTs reports the outcome to the script as a "purchaseResult" event.
 */
package com.cocos.game.sdks.GoogleSdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.utils.LogUtil;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBilling  {
    private static final String TAG = "GoogleBilling"; // 日志标签
    private BillingClient billingClient; // BillingClient 实例
    /**
     * Keyed by product ID and filled only by the one-time detail queries; purchaseProduct reads it
     * after the subscription map has missed.
     */
    private Map<String, ProductDetails> inAppProductDetailsMap = new HashMap<>(); // 一次性商品详情映射
    /**
     * Filled only with subscription products that have at least one offer. handlePurchase also
     * uses membership in this map to decide whether a purchase is a subscription.
     */
    private Map<String, ProductDetails> subsProductDetailsMap = new HashMap<>(); // 订阅商品详情映射
    private List<String> subscriptionProductIds = new ArrayList<>(); // 订阅商品 ID 列表
    private List<String> inAppProductIds = new ArrayList<>(); // 一次性商品 ID 列表
    /**
     * Counts attempts since the last successful setup. It returns to zero in
     * onBillingSetupFinished, so each later disconnect again gets up to MAX_RECONNECT_ATTEMPTS
     * tries.
     */
    private int reconnectAttempts = 0; // 重连次数计数器
    private static final int MAX_RECONNECT_ATTEMPTS = 3; // 最大重连次数
    private static final long RECONNECT_DELAY_MS = 5000L; // 重连延迟（毫秒）
    private boolean isSubscriptionSupported = false; // 订阅功能支持标志
    private PurchasesUpdatedListener purchasesUpdatedListener; // 购买更新监听器

    /**
     * Holds the last product ID passed to purchaseProduct. The update listener falls back to it
     * when a failed update carries no purchases, so the script can still tell which product
     * failed; it is null until the first purchase request.
     */
    private String tempProductId = null;

    public GoogleBilling() {
        // Every purchase update from Play arrives here, including flows started by
        // launchBillingFlow. On OK with a non-null list, each purchase goes through
        // handlePurchase. Any other case, including a user cancel, is reported once as a failure
        // with errorCode 1.
        purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                LogUtil.d(TAG, "购买失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                LogUtil.d(TAG, "购买失败00: " + (purchases != null));
                // The product ID comes from the first product of the first purchase when the list
                // is non-empty, otherwise from tempProductId; the product type is sent as
                // "unknown" and no Purchase is attached.
                sendPurchaseResultToTs(false, purchases != null && !purchases.isEmpty() ? purchases.get(0).getProducts().get(0) : tempProductId, "unknown", null, 1);
            }
        };
    }

    /**
     * 计算订阅过期时间（毫秒时间戳）
     * @param purchase 购买对象
     * @param subsProductDetails 订阅商品详情
     * @return 过期时间 (毫秒)
     */
    private long calculateExpiryTime(Purchase purchase, ProductDetails subsProductDetails) {
        // Adds one billing period to the purchase time; nothing reads an actual renewal or expiry
        // date from Play.
        long purchaseTime = purchase.getPurchaseTime();
        // 检查 subsProductDetails 是否包含订阅优惠
        if (subsProductDetails == null || subsProductDetails.getSubscriptionOfferDetails() == null || subsProductDetails.getSubscriptionOfferDetails().isEmpty()) {
            LogUtil.w(TAG, "无法获取 " + purchase.getProducts().get(0) + " 的订阅周期，返回默认过期时间");
            // 2592000000 ms is 30 × 24 × 60 × 60 × 1000, the same 30-day fallback that
            // parseBillingPeriodToMillis uses.
            return purchaseTime + 2592000000L; // 默认 30 天
        }
        // 获取 offers 和 pricingPhases
        String billingPeriod = subsProductDetails.getSubscriptionOfferDetails()
                .get(0)
                .getPricingPhases()
                .getPricingPhaseList()
                .get(0)
                .getBillingPeriod();

        // The period is taken from the first pricing phase of the first offer, so whichever phase
        // Play lists first decides the result.
        LogUtil.d(TAG, "==========长度："+ subsProductDetails.getSubscriptionOfferDetails().size()+" ---- "+billingPeriod);
        // 解析 billingPeriod
        long periodInMillis = parseBillingPeriodToMillis(billingPeriod);
        // For example, a purchase time of 1,000,000 with a period of "P1W" gives 1,000,000 +
        // 604,800,000 = 605,800,000.
        long expiryTime = purchaseTime + periodInMillis;
        return expiryTime;
    }
    /**
     * 检查与 Google Play 的连接状态并通过事件返回给 TypeScript
     * @param requestId TypeScript 的请求 ID
     */
    private void checkGoogleConnection(String requestId) {
        // Reports false if the client was never built or is not ready; this method makes no
        // connection attempt.
        boolean isConnected = false;
        if (billingClient != null) {
            isConnected = billingClient != null && billingClient.isReady();
        }

        try {
            JSONObject data = new JSONObject();
            // The script's request ID is echoed back unchanged so the script can pair this reply
            // with its request.
            data.put("requestId", requestId);
            data.put("isConnected", isConnected);

            String jsonData = data.toString();
            LogUtil.d(TAG, "向 TS 回传 Google 连接状态: " + jsonData);

            JsbBridgeWrapper.getInstance().dispatchEventToScript("googleConnectionResult", jsonData);
        } catch (JSONException e) {
            LogUtil.e(TAG, "构造 Google 连接状态 JSON 失败: " + e.getMessage());
        }
    }
    /**
     * 处理单个购买项
     * @param purchase 购买对象
     */
    private void handlePurchase(Purchase purchase) {
        // Only the first product of the purchase is used; any further products on the same
        // purchase are ignored by this method.
        String productType;
        String productId = purchase.getProducts().get(0);

        // The type is inferred from the subscription cache, not from the purchase itself, so an ID
        // missing from subsProductDetailsMap (for example before subscription details are loaded)
        // takes the one-time consume path.
        if(subsProductDetailsMap.containsKey(productId)){
            productType = "subs";
        }else{
            productType = "inapp";
        }

        // 购买状态：1 已购买，2 待处理，0 未指定
        switch (purchase.getPurchaseState()) {
            case PurchaseState.PURCHASED:
                // Subscriptions are acknowledged rather than consumed, so they stay owned;
                // one-time products are consumed below so they can be bought again.
                if (productType.equals("subs")) {
                    boolean isAcknowledged = purchase.isAcknowledged();
                    if (!isAcknowledged) {
                        AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        // The result is reported from the asynchronous callback, so the script
                        // hears about it only after Play answers; a failed acknowledgement is sent
                        // with errorCode 3.
                        billingClient.acknowledgePurchase(ackParams, billingResult -> {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                LogUtil.d(TAG, "购买确认成功: " + productId + "，商品已激活");
                                sendPurchaseResultToTs(true, productId, productType, purchase, 0);
                            } else {
                                LogUtil.e(TAG, "确认购买失败: " + productId + ": " + billingResult.getDebugMessage());
                                sendPurchaseResultToTs(false, productId, productType, purchase, 3);
                            }
                        });
                    } else {
                        LogUtil.d(TAG, "购买已确认: " + productId);
                        // 订阅已确认也算成功
                        sendPurchaseResultToTs(true, productId, productType, purchase, 0);
                    }
                } else {
                    // 消耗一次性商品
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // Success is reported to the script only after the consume succeeds, with the
                    // same errorCode convention: 0 on success, 3 on failure.
                    billingClient.consumeAsync(consumeParams, (billingResult, s) -> {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            LogUtil.d(TAG, "消耗订单成功: " + productId + "，商品已激活");
                            sendPurchaseResultToTs(true, productId, productType, purchase, 0);
                        } else {
                            LogUtil.e(TAG, "消耗订单失败: " + productId + ": " + billingResult.getDebugMessage() + "__" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            sendPurchaseResultToTs(false, productId, productType, purchase, 3);
                        }
                    });
                }
                break;
            // A pending purchase sends nothing to the script. It is handled again when Play later
            // delivers an update in the PURCHASED state, or when checkPendingPurchases queries it.
            case PurchaseState.PENDING:
                LogUtil.d(TAG, "购买待处理: " + productId + "，等待确认");
                break;
            case PurchaseState.UNSPECIFIED_STATE:
                LogUtil.w(TAG, "购买状态未指定: " + productId + "，请检查支付状态");
                break;
            default:
                LogUtil.e(TAG, "未知购买状态: " + purchase.getPurchaseState() + " for " + productId);
                break;
        }
    }

    /**
     * 连接断开后延迟重连，超过最大次数后停止
     */
    private void handleReconnect() {
        // With MAX_RECONNECT_ATTEMPTS at 3 and RECONNECT_DELAY_MS at 5000, at most three retries
        // are scheduled, each 5 seconds after the disconnect that triggered it.
        if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
            reconnectAttempts++;
            LogUtil.d(TAG, "尝试重连 (" + reconnectAttempts + "/" + MAX_RECONNECT_ATTEMPTS + ")...");
            // The retry is posted to the main looper. When it runs it reconnects only if the
            // client is still not ready, so a connection that recovered in the meantime is left
            // alone.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!billingClient.isReady()) {
                    connectToGooglePlay();
                } else {
                    LogUtil.d(TAG, "BillingClient 已重新连接");
                }
            }, RECONNECT_DELAY_MS);
        } else {
            LogUtil.e(TAG, "达到最大重连次数，请检查网络或 Google Play 服务");
        }
    }

    /**
     * 检查活跃订阅并发送到 TypeScript
     */
    public void checkActiveSubscriptions() {
        // Returns without sending any event when not connected, so the script receives no
        // "activeSubscriptions" reply in that case.
        if (!billingClient.isReady()) {
            LogUtil.d(TAG, "BillingClient 未连接，无法检查订阅");
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build();

        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                List<JSONObject> activeSubscriptions = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // Only purchased and acknowledged subscriptions count; pending or
                    // unacknowledged ones are left out of the list.
                    if (purchase.getPurchaseState() == PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                        String productId = purchase.getProducts().get(0);
                        // If the product has no cached details, calculateExpiryTime gets null and
                        // returns the 30-day default.
                        long expiryTime = calculateExpiryTime(purchase, subsProductDetailsMap.get(productId));
                        try {
                            JSONObject sub = new JSONObject();
                            sub.put("productId", productId);
                            sub.put("purchaseTime", purchase.getPurchaseTime());
                            sub.put("isAutoRenewing", purchase.isAutoRenewing());
                            sub.put("expiryTime", expiryTime);
                            activeSubscriptions.add(sub);
                            LogUtil.d(TAG, "找到活跃订阅: " + productId + "  --------  " + purchase.getOriginalJson());
                            LogUtil.d(TAG, purchase.getAccountIdentifiers().getObfuscatedAccountId() + " -------- " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "构造订阅 JSON 失败: " + e.getMessage());
                        }
                    }
                }

                // The event is sent even when no subscription qualifies, in which case the payload
                // is {"subscriptions":[]}; a failed query sends nothing.
                try {
                    JSONObject data = new JSONObject();
                    data.put("subscriptions", new JSONArray(activeSubscriptions));
                    String jsonData = data.toString();
                    LogUtil.d(TAG, "========purchases:"+purchases.size());
                    LogUtil.d(TAG, "向 TS 回传活跃订阅: " + jsonData);
                    JsbBridgeWrapper.getInstance().dispatchEventToScript("activeSubscriptions", jsonData);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "构造活跃订阅 JSON 失败: " + e.getMessage());
                }
            } else {
                LogUtil.d(TAG, "查询订阅失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * 检查并处理未完成的购买（包括订阅和一次性商品）
     */
    public void checkPendingPurchases() {
        // Runs two independent asynchronous queries, one per product type, and sends every
        // returned purchase through handlePurchase. Already acknowledged subscriptions therefore
        // produce another success event, and purchased one-time items are consumed and reported.
        if (!billingClient.isReady()) {
            LogUtil.d(TAG, "BillingClient 未连接，无法检查待处理购买");
            return;
        }
        QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build();
        billingClient.queryPurchasesAsync(subsParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        });
        QueryPurchasesParams inappParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();
        billingClient.queryPurchasesAsync(inappParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        });
    }

    /**
     * 建立与 Google Play 的连接
     */
    public void connectToGooglePlay() {
        LogUtil.d(TAG, "准备连接google");
        // initializeBillingClient must have built the client first; otherwise this logs and does
        // nothing.
        if (billingClient == null) {
            LogUtil.e(TAG, "BillingClient 未初始化，请先调用 initializeBillingClient()");
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // 0 is the OK response code. Only a disconnect reaches handleReconnect; a failed
                // setup is just logged and not retried here.
                if (responseCode == 0) {
                    LogUtil.d(TAG, "Billing 客户端连接成功");
                    reconnectAttempts = 0;
                    // 检查订阅支持
                    BillingResult subResult = billingClient.isFeatureSupported("subscriptions");
                    // The cached flag gates subscription purchases in purchaseProduct and
                    // subscription syncing in the requestProductIds listener.
                    isSubscriptionSupported = subResult.getResponseCode() == BillingResponseCode.OK;
                    if (isSubscriptionSupported) {
                        LogUtil.d(TAG, "此设备支持订阅");
                        // These queries read the current ID lists. If the script has not sent IDs
                        // yet, they are skipped, and IDs that arrive later while the client is
                        // ready are queried through the sync variants instead.
                        querySubscriptionProducts();
                    } else {
                        LogUtil.e(TAG, "此设备不支持订阅: " + subResult.getDebugMessage());
                    }
                    // 仅检查一次性商品（假设支持）
                    LogUtil.d(TAG, "假设支持一次性商品，开始查询");
                    // These queries only fill the caches and send no "productDetails" event to the
                    // script.
                    queryInAppProducts();
                } else {
                    LogUtil.d(TAG, "连接失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.d(TAG, "Billing 服务断开连接");
                // Each disconnect uses one of the remaining reconnect attempts.
                handleReconnect();
            }
        });
    }

    /**
     * 销毁 BillingClient 连接
     */
    public void destroy() {
        // The field is kept after the connection ends, so later calls still find a non-null
        // client.
        if (billingClient != null) {
            billingClient.endConnection();
            LogUtil.d(TAG, "BillingClient 连接已关闭");
        }
    }

    // 初始化 BillingClient
    public void initializeBillingClient() {
        // The activity comes from SDKWrapper; without it no client is built, and no script
        // listeners are registered either.
        Activity activity = SDKWrapper.shared().getActivity();
        if (activity == null) {
            LogUtil.e(TAG, "Activity 为空，无法初始化 BillingClient");
            return;
        }
        // Pending purchases are enabled for one-time products and prepaid plans, which is why
        // handlePurchase can receive purchases in the PENDING state.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .enablePrepaidPlans()
                .build();
        // 创建 BillingClient 实例
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        // Listeners are registered before the connection starts so script events sent while
        // connecting are already handled.
        LogUtil.d(TAG, "BillingClient 初始化完成");
        // 在 BillingClient 初始化后设置监听器
        setupJsbBridgeListener();
        // 连接服务
        connectToGooglePlay();
    }

    /**
     * 检查设备是否支持订阅功能
     */
    public boolean isSubscriptionSupported() {
        // Unlike the isSubscriptionSupported field, which is set once per successful setup, this
        // method asks the client each time it is called.
        if (billingClient == null || !billingClient.isReady()) {
            LogUtil.d(TAG, "BillingClient 未就绪，无法检查功能支持");
            return false;
        }
        BillingResult result = billingClient.isFeatureSupported("subscriptions");
        return result.getResponseCode() == BillingResponseCode.OK;
    }

    /**
     * 启动购买流程
     * @param resp JSON 数据（包含商品 ID 和订单 ID）
     */
    public void purchaseProduct(String resp) {
        try {
            // Expects JSON such as {"productId":"…","orderId":"…"}. A missing key throws
            // JSONException, which is only logged, so the script gets no purchaseResult.
            JSONObject data = new JSONObject(resp);
            String productId = data.getString("productId");
            // This is stored before the activity and readiness checks so the update listener can
            // name the product even for a later failed flow.
            tempProductId = productId;
            String orderId = data.getString("orderId");
            Activity activity = SDKWrapper.shared().getActivity();
            if (activity == null) {
                LogUtil.e(TAG, "Activity 为空，无法启动购买流程");
                return;
            }
            // When not ready, a reconnect is started and the request is dropped without notifying
            // the script; the script has to request the purchase again.
            if (!billingClient.isReady()) {
                LogUtil.d(TAG, "BillingClient 未连接，尝试重连...");
                connectToGooglePlay();
                return;
            }
            ProductDetails productDetails = null;
            String productType = null;
            // The subscription cache is checked first, so an ID cached in both maps is treated as
            // a subscription.
            if (subsProductDetailsMap.containsKey(productId)) {
                productDetails = subsProductDetailsMap.get(productId);
            } else if (inAppProductDetailsMap.containsKey(productId)) {
                productDetails = inAppProductDetailsMap.get(productId);
            }
            if (productDetails == null) {
                LogUtil.d(TAG, "商品未找到或尚未查询: " + productId);
                sendPurchaseResultToTs(false, productId, "unknown", null, 3);
                return;
            }
            BillingFlowParams.ProductDetailsParams productParams;
            // The branch follows the type that Play reports in the details, not which map the
            // details came from.
            productType = productDetails.getProductType();
            if ("subs".equals(productType)) {
                if (!isSubscriptionSupported) {
                    LogUtil.e(TAG, "此设备不支持订阅，无法继续购买");
                    sendPurchaseResultToTs(false, productId, "subs", null, 3);
                    return;
                }
                List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                if (offers == null || offers.isEmpty()) {
                    LogUtil.e(TAG, "订阅商品 " + productId + " 无可用优惠");
                    sendPurchaseResultToTs(false, productId, "subs", null, 3);
                    return;
                }
                productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offers.get(0).getOfferToken())
                        .build();
                LogUtil.d(TAG, "购买订阅商品: " + productId);
            } else if ("inapp".equals(productType)) {
                productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
                LogUtil.d(TAG, "购买一次性商品: " + productId);
            } else {
                LogUtil.e(TAG, "未知商品类型: " + productType);
                sendPurchaseResultToTs(false, productId, "unknown", null, 3);
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams))
                    .setObfuscatedAccountId(orderId)
                    .setObfuscatedProfileId(orderId)
                    .build();
            BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
            // An OK result only means the flow was shown. The outcome arrives later through
            // purchasesUpdatedListener, so no success is reported here.
            if (launchResult.getResponseCode() != BillingResponseCode.OK) {
                String errorMsg = "启动购买流程失败: " + launchResult.getDebugMessage();
                LogUtil.e(TAG, errorMsg);
                sendPurchaseResultToTs(false, productId, productType, null, 3);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "解析 TS 购买数据失败: " + e.getMessage());
        }
    }

    /**
     * 查询一次性商品的详情
     */
    private void queryInAppProducts() {
        // An empty list skips the query, because a product details request needs at least one
        // product.
        if (inAppProductIds.isEmpty()) {
            LogUtil.d(TAG, "一次性商品 ID 列表为空，跳过查询");
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(inAppProductIds.stream()
                        .map(productId -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType("inapp")
                                .build())
                        .collect(Collectors.toList()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    for (ProductDetails productDetails : productDetailsList) {
                        // Entries are added or overwritten but never removed, so details from
                        // earlier ID lists stay cached.
                        inAppProductDetailsMap.put(productDetails.getProductId(), productDetails);
                        LogUtil.d(TAG, "保存一次性商品: " + productDetails.getProductId());
                    }
                } else {
                    LogUtil.d(TAG, "一次性商品详情列表为空");
                }
            } else {
                LogUtil.d(TAG, "一次性商品查询失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Does the same query as queryInAppProducts but also sends the results to the script. It is
     * used when the script supplies IDs while the client is ready.
     */
    private void queryInAppProductsAndSync(com.cocos.lib.JsbBridgeWrapper jsbBridge) {
        if (inAppProductIds.isEmpty()) {
            LogUtil.d(TAG, "一次性商品 ID 列表为空，跳过查询和同步");
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(inAppProductIds.stream()
                        .map(productId -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType("inapp")
                                .build())
                        .collect(Collectors.toList()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    JSONArray inappArray = new JSONArray();
                    for (ProductDetails productDetails : productDetailsList) {
                        inAppProductDetailsMap.put(productDetails.getProductId(), productDetails);
                        LogUtil.d(TAG, "保存一次性商品: " + productDetails.getProductId());
                                try {
                                    JSONObject product = new JSONObject();
                                    product.put("title", productDetails.getName());
                                    product.put("productId", productDetails.getProductId());
                                    product.put("name", productDetails.getName());
                                    product.put("description", productDetails.getDescription());
                                    // The price fields come from getOneTimePurchaseOfferDetails,
                                    // which holds the price for a one-time product.
                                    product.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                    product.put("priceCurrencyCode", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                    product.put("type", "inapp");
                                    product.put("price_amount_micros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                    inappArray.put(product);
                                } catch (JSONException e) {
                                    LogUtil.e(TAG, "构造一次性商品 JSON 失败: " + e.getMessage());
                                }
                    }

                    try {
                        JSONObject data = new JSONObject();
                        // Subscriptions and one-time products are sent as separate
                        // "productDetails" events, each with the other type's array left empty, so
                        // the script has to merge the two payloads.
                        data.put("subs", new JSONArray());
                        data.put("inapp", inappArray);
                        String jsonData = data.toString();
                        LogUtil.d(TAG, "同步一次性商品信息到 TS: " + jsonData);
                        jsbBridge.dispatchEventToScript("productDetails", jsonData);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "构造同步 JSON 失败: " + e.getMessage());
                    }
                } else {
                    // An empty or null result sends no event to the script.
                    LogUtil.d(TAG, "一次性商品详情列表为空");
                }
            } else {
                LogUtil.d(TAG, "一次性商品查询失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * 查询订阅商品的详情
     */
    private void querySubscriptionProducts() {
        // The subscription query mirrors queryInAppProducts but uses the "subs" product type.
        if (subscriptionProductIds.isEmpty()) {
            LogUtil.d(TAG, "订阅商品 ID 列表为空，跳过查询");
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(subscriptionProductIds.stream()
                        .map(productId -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType("subs")
                                .build())
                        .collect(Collectors.toList()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    for (ProductDetails productDetails : productDetailsList) {
                        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                        // Products without offers are not cached, so purchaseProduct later reports
                        // them as not found, with errorCode 3.
                        if (offers != null && !offers.isEmpty()) {
                            subsProductDetailsMap.put(productDetails.getProductId(), productDetails);
                            LogUtil.d(TAG, "保存订阅商品00: " + productDetails.getProductId());
                        }
                    }
                } else {
                    LogUtil.d(TAG, "订阅商品详情列表为空");
                }
            } else {
                LogUtil.d(TAG, "订阅商品查询失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Runs only when the requestProductIds listener sees both a ready client and subscription
     * support.
     */
    private void querySubscriptionProductsAndSync(com.cocos.lib.JsbBridgeWrapper jsbBridge) {
        if (subscriptionProductIds.isEmpty()) {
            LogUtil.d(TAG, "订阅商品 ID 列表为空，跳过查询和同步");
            return;
        }

        // 构建查询参数
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(subscriptionProductIds.stream()
                        .map(productId -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType("subs")
                                .build())
                        .collect(Collectors.toList()))
                .build();

        // 异步查询订阅商品详情
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    JSONArray subsArray = new JSONArray();
                    for (ProductDetails productDetails : productDetailsList) {
                        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                        if (offers != null && !offers.isEmpty()) {
                            subsProductDetailsMap.put(productDetails.getProductId(), productDetails);
                            LogUtil.d(TAG, "保存订阅商品: " + productDetails.getProductId());
                                try {
                                    JSONObject product = new JSONObject();
                                    product.put("title", productDetails.getName());
                                    product.put("productId", productDetails.getProductId());
                                    product.put("name", productDetails.getName());
                                    product.put("description", productDetails.getDescription());
                                    ProductDetails.SubscriptionOfferDetails offer = offers.get(0);
                                    // The price shown is the first pricing phase of the first
                                    // offer, the same phase calculateExpiryTime uses for the
                                    // period.
                                    product.put("price", offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                    product.put("priceCurrencyCode", offer.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                                    product.put("type", "subs");
                                    subsArray.put(product);
                                } catch (JSONException e) {
                                    LogUtil.e(TAG, "构造订阅商品 JSON 失败: " + e.getMessage());
                                }
                        }
                    }
                    LogUtil.d(TAG, "保存订阅商品22222222222");
                    try {
                        JSONObject data = new JSONObject();
                        // The payload has the same shape as the one-time sync:
                        // {"subs":[…],"inapp":[]}.
                        data.put("subs", subsArray);
                        data.put("inapp", new JSONArray());
                        String jsonData = data.toString();
                        LogUtil.d(TAG, "同步订阅商品信息到 TS: " + jsonData);
                        jsbBridge.dispatchEventToScript("productDetails", jsonData);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "构造同步 JSON 失败: " + e.getMessage());
                    }
                } else {
                    LogUtil.d(TAG, "订阅商品详情列表为空");
                }
            } else {
                LogUtil.d(TAG, "订阅商品查询失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * 发送购买结果到 TypeScript
     * @param success 是否成功
     * @param productId 商品 ID
     * @param productType 商品类型
     * @param purchase Purchase 对象（可选，用于获取交易信息）
     * @param errorCode 错误码
     */
    private void sendPurchaseResultToTs(boolean success, String productId, String productType, Purchase purchase, int errorCode) {
        // errorCode is 0 for success, 1 for a failed purchase update from Play and 3 for every
        // other failure in the shown calls; a failure carries only success, productId, productType
        // and errorCode.
        try {
            JSONObject data = new JSONObject();
            data.put("success", success);
            data.put("productId", productId);
            data.put("productType", productType);
            // Every success call passes a non-null Purchase, which the reads below depend on.
            if (success) {
                if (productType.equals("subs")) {
                    // Subscriptions also get isAutoRenewing and an expiryTime estimated as the
                    // purchase time plus one billing period.
                    long expiryTime = calculateExpiryTime(purchase, subsProductDetailsMap.get(productId));
                    data.put("isAutoRenewing", purchase.isAutoRenewing());
                    data.put("expiryTime", expiryTime);
                }
                data.put("purchaseTime", purchase.getPurchaseTime());
                LogUtil.d("======getAccountIdentifiers:", "" + (purchase.getAccountIdentifiers() == null));
                data.put("orderId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                data.put("orderId_1", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                data.put("transactionId", purchase.getOrderId());
            }
            data.put("errorCode", errorCode);
            String jsonData = data.toString();
            LogUtil.d(TAG, "向 TS 回传购买结果: " + jsonData);
            JsbBridgeWrapper.getInstance().dispatchEventToScript("purchaseResult", jsonData);
        } catch (JSONException e) {
            LogUtil.e(TAG, "构造购买结果 JSON 失败: " + e.getMessage());
        }
    }

    /**
     * 设置一次性商品 ID 列表
     * @param ids 商品 ID 列表
     */
    private void setInAppProductIds(List<String> ids) {
        // The list is replaced wholesale, so IDs omitted from a later request are dropped from
        // future queries, though their cached details remain.
        inAppProductIds.clear();
        inAppProductIds.addAll(ids);
        LogUtil.d(TAG, "已设置一次性商品 ID: " + inAppProductIds);
    }

    /**
     * 设置订阅商品 ID 列表
     * @param ids 商品 ID 列表
     */
    private void setSubscriptionProductIds(List<String> ids) {
        // The subscription ID list is replaced the same way as the one-time list.
        subscriptionProductIds.clear();
        subscriptionProductIds.addAll(ids);
        LogUtil.d(TAG, "已设置订阅商品 ID: " + subscriptionProductIds);
    }

    // 设置监听器
    private void setupJsbBridgeListener() {
        JsbBridgeWrapper jsbBridge = JsbBridgeWrapper.getInstance();
        // The payload is {"subs":[…],"inapp":[…]}. A missing key yields an empty list and clears
        // that type's IDs; a malformed payload is only logged and leaves both lists unchanged.
        jsbBridge.addScriptEventListener("requestProductIds", arg -> {
            LogUtil.d(TAG, "@JAVA: 收到 TS 传递的商品数据: " + arg);
            try {
                JSONObject data = new JSONObject(arg);
                List<String> subsIds = new ArrayList<>();
                List<String> inappIds = new ArrayList<>();
                if (data.has("subs")) {
                    JSONArray subsArray = data.getJSONArray("subs");
                    for (int i = 0; i < subsArray.length(); i++) {
                        subsIds.add(subsArray.getString(i));
                    }
                }
                if (data.has("inapp")) {
                    JSONArray inappArray = data.getJSONArray("inapp");
                    for (int i = 0; i < inappArray.length(); i++) {
                        inappIds.add(inappArray.getString(i));
                    }
                }
                setSubscriptionProductIds(subsIds);
                setInAppProductIds(inappIds);
                // 检查 BillingClient 是否已连接
                if (billingClient != null && billingClient.isReady()) {
                    if (isSubscriptionSupported) {
                        querySubscriptionProductsAndSync(jsbBridge);
                    }
                    queryInAppProductsAndSync(jsbBridge);
                } else {
                    LogUtil.d(TAG, "BillingClient 未连接，等待连接后再同步商品信息");
                    // This event carries a plain string rather than JSON.
                    jsbBridge.dispatchEventToScript("productIdsReceived", "商品 ID 已接收，等待连接");
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "解析 TS 商品数据失败: " + e.getMessage());
            }
        });
        jsbBridge.addScriptEventListener("purchaseProduct", arg -> {
            LogUtil.d(TAG, "@JAVA: 收到 TS 购买请求: " + arg);
            purchaseProduct(arg);
        });
        // The argument sent with this event is ignored.
        jsbBridge.addScriptEventListener("checkActiveSubscriptions", arg -> {
            LogUtil.d(TAG, "TS 请求检查活跃订阅");
            checkActiveSubscriptions();
        });
        jsbBridge.addScriptEventListener("checkGoogleConnection", arg -> {
            LogUtil.d(TAG, "@JAVA: 收到 TS 检查 Google 连接请求，请求 ID: " + arg);
            // The event argument itself is used as the request ID that is echoed back to the
            // script.
            checkGoogleConnection(arg);
        });
    }

    /**
     * 解析计费周期字符串为毫秒时间戳
     * @param billingPeriod 计费周期（如 "P1M"）
     * @return 持续时间 (毫秒)
     */
    private long parseBillingPeriodToMillis(String billingPeriod) {
        // A null or empty period falls back to 30 days (2,592,000,000 ms).
        if (billingPeriod == null || billingPeriod.isEmpty()) {
            LogUtil.w(TAG, "计费周期为空，默认返回 30 天");
            return 2592000000L;
        }
        try {
            // Reads an ISO 8601 period with a single unit: the last character is the unit and the
            // digits between the leading "P" and the unit are the count. For example, "P3M" gives
            // 3 and 'M', so 3 × 30 days = 7,776,000,000 ms.
            char unit = billingPeriod.charAt(billingPeriod.length() - 1);
            // A period with more than one component, such as "P1Y2M", makes parseInt throw; the
            // catch below then returns the 30-day default.
            int value = Integer.parseInt(billingPeriod.substring(1, billingPeriod.length() - 1));

            switch (unit) {
                case 'M':
                    // A month is counted as 30 days and a year, below, as 365 days. Multiplying by
                    // the long literal keeps the arithmetic in long and avoids int overflow; for
                    // example, "P1Y" gives 31,536,000,000 ms.
                    return value * 30L * 24 * 60 * 60 * 1000;
                case 'W':
                    return value * 7L * 24 * 60 * 60 * 1000;
                case 'D':
                    return value * 24L * 60 * 60 * 1000;
                case 'Y':
                    return value * 365L * 24 * 60 * 60 * 1000;
                default:
                    LogUtil.w(TAG, "未知计费周期单位: " + unit + "，默认 30 天");
                    return 2592000000L;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "解析计费周期失败: " + billingPeriod + "，默认 30 天，错误: " + e.getMessage());
            return 2592000000L;
        }
    }
}
