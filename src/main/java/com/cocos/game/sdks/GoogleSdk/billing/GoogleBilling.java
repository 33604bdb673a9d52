package com.cocos.game.sdks.GoogleSdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h_2;
import com.cocos.game.utils.LogUtil;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import n.a_2;
import n.d_2;
import n.k;
import n.l_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBilling  {
    private static final String TAG = "GoogleBilling"; // 日志标签
    private b_2 billingClient; // BillingClient 实例
    private Map<String, g> inAppProductDetailsMap = new HashMap<>(); // 一次性商品详情映射
    private Map<String, g> subsProductDetailsMap = new HashMap<>(); // 订阅商品详情映射
    private List<String> subscriptionProductIds = new ArrayList<>(); // 订阅商品 ID 列表
    private List<String> inAppProductIds = new ArrayList<>(); // 一次性商品 ID 列表
    private int reconnectAttempts = 0; // 重连次数计数器
    private static final int MAX_RECONNECT_ATTEMPTS = 3; // 最大重连次数
    private static final long RECONNECT_DELAY_MS = 5000L; // 重连延迟（毫秒）
    private boolean isSubscriptionSupported = false; // 订阅功能支持标志
    private k purchasesUpdatedListener; // 购买更新监听器

    private String tempProductId = null;

    public GoogleBilling() {
        purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.b() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                LogUtil.d(TAG, "购买失败: " + billingResult.b() + " - " + billingResult.a());
                LogUtil.d(TAG, "购买失败00: " + (purchases != null));
                sendPurchaseResultToTs(false, purchases != null && !purchases.isEmpty() ? purchases.get(0).d().get(0) : tempProductId, "unknown", null, 1);
            }
        };
    }

    /**
     * 计算订阅过期时间（毫秒时间戳）
     * @param purchase 购买对象
     * @param subsProductDetails 订阅商品详情
     * @return 过期时间 (毫秒)
     */
    private long calculateExpiryTime(Purchase purchase, g subsProductDetails) {
        long purchaseTime = purchase.f();
        // 检查 subsProductDetails 是否包含订阅优惠
        if (subsProductDetails == null || subsProductDetails.f() == null || subsProductDetails.f().isEmpty()) {
            LogUtil.w(TAG, "无法获取 " + purchase.d().get(0) + " 的订阅周期，返回默认过期时间");
            return purchaseTime + 2592000000L; // 默认 30 天
        }
        // 获取 offers 和 pricingPhases
        String billingPeriod = subsProductDetails.f()
                .get(0)
                .b()
                .a()
                .get(0)
                .a();

        LogUtil.d(TAG, "==========长度："+ subsProductDetails.f().size()+" ---- "+billingPeriod);
        // 解析 billingPeriod
        long periodInMillis = parseBillingPeriodToMillis(billingPeriod);
        long expiryTime = purchaseTime + periodInMillis;
        boolean isAutoRenewing = purchase.j();
        return expiryTime;
    }
    /**
     * 检查与 Google Play 的连接状态并通过事件返回给 TypeScript
     * @param requestId TypeScript 的请求 ID
     */
    private void checkGoogleConnection(String requestId) {
        boolean isConnected = false;
        if (billingClient != null) {
            isConnected = billingClient != null && billingClient.e();
        }

        try {
            JSONObject data = new JSONObject();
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
        String productType;
        String productId = purchase.d().get(0);

        if(subsProductDetailsMap.containsKey(productId)){
            productType = "subs";
        }else{
            productType = "inapp";
        }

        // 购买状态：1 已购买，2 待处理，0 未指定
        switch (purchase.e()) {
            case 1:
                if (productType.equals("subs")) {
                    boolean isAcknowledged = purchase.i();
                    if (!isAcknowledged) {
                        a_2 ackParams = a_2.b().b(purchase.g()).a();
                        billingClient.a(ackParams, billingResult -> {
                            if (billingResult.b() == 0) {
                                LogUtil.d(TAG, "购买确认成功: " + productId + "，商品已激活");
                                sendPurchaseResultToTs(true, productId, productType, purchase, 0);
                            } else {
                                LogUtil.e(TAG, "确认购买失败: " + productId + ": " + billingResult.a());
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
                    n.e_2 consumeParams = n.e_2.b().b(purchase.g()).a();
                    billingClient.b(consumeParams, (billingResult, s) -> {
                        if (billingResult.b() == 0) {
                            LogUtil.d(TAG, "消耗订单成功: " + productId + "，商品已激活");
                            sendPurchaseResultToTs(true, productId, productType, purchase, 0);
                        } else {
                            LogUtil.e(TAG, "消耗订单失败: " + productId + ": " + billingResult.a() + "__" + purchase.a().a());
                            sendPurchaseResultToTs(false, productId, productType, purchase, 3);
                        }
                    });
                }
                break;
            case 2:
                LogUtil.d(TAG, "购买待处理: " + productId + "，等待确认");
                break;
            case 0:
                LogUtil.w(TAG, "购买状态未指定: " + productId + "，请检查支付状态");
                break;
            default:
                LogUtil.e(TAG, "未知购买状态: " + purchase.e() + " for " + productId);
                break;
        }
    }

    /**
     * 连接断开后延迟重连，超过最大次数后停止
     */
    private void handleReconnect() {
        if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
            reconnectAttempts++;
            LogUtil.d(TAG, "尝试重连 (" + reconnectAttempts + "/" + MAX_RECONNECT_ATTEMPTS + ")...");
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!billingClient.e()) {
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
        if (!billingClient.e()) {
            LogUtil.d(TAG, "BillingClient 未连接，无法检查订阅");
            return;
        }
        n.l_2 params = l_2.a()
                .b("subs")
                .a();

        billingClient.i(params, (billingResult, purchases) -> {
            if (billingResult.b() == 0 && purchases != null) {
                List<JSONObject> activeSubscriptions = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (purchase.e() == 1 && purchase.i()) {
                        String productId = purchase.d().get(0);
                        long expiryTime = calculateExpiryTime(purchase, subsProductDetailsMap.get(productId));
                        try {
                            JSONObject sub = new JSONObject();
                            sub.put("productId", productId);
                            sub.put("purchaseTime", purchase.f());
                            sub.put("isAutoRenewing", purchase.j());
                            sub.put("expiryTime", expiryTime);
                            activeSubscriptions.add(sub);
                            LogUtil.d(TAG, "找到活跃订阅: " + productId + "  --------  " + purchase.c());
                            LogUtil.d(TAG, purchase.a().a() + " -------- " + purchase.a().b());
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "构造订阅 JSON 失败: " + e.getMessage());
                        }
                    }
                }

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
                LogUtil.d(TAG, "查询订阅失败: " + billingResult.b() + " - " + billingResult.a());
            }
        });
    }

    /**
     * 检查并处理未完成的购买（包括订阅和一次性商品）
     */
    public void checkPendingPurchases() {
        if (!billingClient.e()) {
            LogUtil.d(TAG, "BillingClient 未连接，无法检查待处理购买");
            return;
        }
        n.l_2 subsParams = l_2.a()
                .b("subs")
                .a();
        billingClient.i(subsParams, (billingResult, purchases) -> {
            if (billingResult.b() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        });
        l_2 inappParams = l_2.a()
                .b("inapp")
                .a();
        billingClient.i(inappParams, (billingResult, purchases) -> {
            if (billingResult.b() == 0 && purchases != null) {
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
        if (billingClient == null) {
            LogUtil.e(TAG, "BillingClient 未初始化，请先调用 initializeBillingClient()");
            return;
        }
        billingClient.j(new d_2() {
            @Override
            public void onBillingSetupFinished(e_2 billingResult) {
                int responseCode = billingResult.b();
                if (responseCode == 0) {
                    LogUtil.d(TAG, "Billing 客户端连接成功");
                    reconnectAttempts = 0;
                    // 检查订阅支持
                    e_2 subResult = billingClient.d("subscriptions");
                    isSubscriptionSupported = subResult.b() == 0;
                    if (isSubscriptionSupported) {
                        LogUtil.d(TAG, "此设备支持订阅");
                        querySubscriptionProducts();
                    } else {
                        LogUtil.e(TAG, "此设备不支持订阅: " + subResult.a());
                    }
                    // 仅检查一次性商品（假设支持）
                    LogUtil.d(TAG, "假设支持一次性商品，开始查询");
                    queryInAppProducts();
                } else {
                    LogUtil.d(TAG, "连接失败: " + billingResult.b() + " - " + billingResult.a());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.d(TAG, "Billing 服务断开连接");
                handleReconnect();
            }
        });
    }

    /**
     * 销毁 BillingClient 连接
     */
    public void destroy() {
        if (billingClient != null) {
            billingClient.c();
            LogUtil.d(TAG, "BillingClient 连接已关闭");
        }
    }

    // 初始化 BillingClient
    public void initializeBillingClient() {
        Activity activity = SDKWrapper.shared().getActivity();
        if (activity == null) {
            LogUtil.e(TAG, "Activity 为空，无法初始化 BillingClient");
            return;
        }
        f_2 pendingPurchasesParams = f_2.c()
                .b()
                .c()
                .a();
        // 创建 BillingClient 实例
        billingClient = b_2.g(activity)
                .d(purchasesUpdatedListener)
                .c(pendingPurchasesParams)
                .a();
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
        if (billingClient == null || !billingClient.e()) {
            LogUtil.d(TAG, "BillingClient 未就绪，无法检查功能支持");
            return false;
        }
        e_2 result = billingClient.d("subscriptions");
        return result.b() == 0;
    }

    /**
     * 启动购买流程
     * @param resp JSON 数据（包含商品 ID 和订单 ID）
     */
    public void purchaseProduct(String resp) {
        try {
            JSONObject data = new JSONObject(resp);
            String productId = data.getString("productId");
            tempProductId = productId;
            String orderId = data.getString("orderId");
            Activity activity = SDKWrapper.shared().getActivity();
            if (activity == null) {
                LogUtil.e(TAG, "Activity 为空，无法启动购买流程");
                return;
            }
            if (!billingClient.e()) {
                LogUtil.d(TAG, "BillingClient 未连接，尝试重连...");
                connectToGooglePlay();
                return;
            }
            g productDetails = null;
            String productType = null;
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
            com.android.billingclient.api.d_2.b_2 productParams;
            productType = productDetails.e();
            if ("subs".equals(productType)) {
                if (!isSubscriptionSupported) {
                    LogUtil.e(TAG, "此设备不支持订阅，无法继续购买");
                    sendPurchaseResultToTs(false, productId, "subs", null, 3);
                    return;
                }
                List<g.e_2> offers = productDetails.f();
                if (offers == null || offers.isEmpty()) {
                    LogUtil.e(TAG, "订阅商品 " + productId + " 无可用优惠");
                    sendPurchaseResultToTs(false, productId, "subs", null, 3);
                    return;
                }
                productParams = com.android.billingclient.api.d_2.b_2.a()
                        .c(productDetails)
                        .b(offers.get(0).a())
                        .a();
                LogUtil.d(TAG, "购买订阅商品: " + productId);
            } else if ("inapp".equals(productType)) {
                productParams = com.android.billingclient.api.d_2.b_2.a()
                        .c(productDetails)
                        .a();
                LogUtil.d(TAG, "购买一次性商品: " + productId);
            } else {
                LogUtil.e(TAG, "未知商品类型: " + productType);
                sendPurchaseResultToTs(false, productId, "unknown", null, 3);
                return;
            }
            com.android.billingclient.api.d_2 flowParams = com.android.billingclient.api.d_2.a()
                    .d(Collections.singletonList(productParams))
                    .b(orderId)
                    .c(orderId)
                    .a();
            e_2 launchResult = billingClient.f(activity, flowParams);
            if (launchResult.b() != 0) {
                String errorMsg = "启动购买流程失败: " + launchResult.a();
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
        if (inAppProductIds.isEmpty()) {
            LogUtil.d(TAG, "一次性商品 ID 列表为空，跳过查询");
            return;
        }
        h_2 params = h_2.a()
                .b(inAppProductIds.stream()
                        .map(productId -> h_2.b_2.a()
                                .b(productId)
                                .c("inapp")
                                .a())
                        .collect(Collectors.toList()))
                .a();
        billingClient.h(params, (billingResult, productDetailsList) -> {
            if (billingResult.b() == 0) {
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    for (g productDetails : productDetailsList) {
                        inAppProductDetailsMap.put(productDetails.d(), productDetails);
                        LogUtil.d(TAG, "保存一次性商品: " + productDetails.d());
                    }
                } else {
                    LogUtil.d(TAG, "一次性商品详情列表为空");
                }
            } else {
                LogUtil.d(TAG, "一次性商品查询失败: " + billingResult.b() + " - " + billingResult.a());
            }
        });
    }

    private void queryInAppProductsAndSync(com.cocos.lib.JsbBridgeWrapper jsbBridge) {
        if (inAppProductIds.isEmpty()) {
            LogUtil.d(TAG, "一次性商品 ID 列表为空，跳过查询和同步");
            return;
        }
        h_2 params = h_2.a()
                .b(inAppProductIds.stream()
                        .map(productId -> h_2.b_2.a()
                                .b(productId)
                                .c("inapp")
                                .a())
                        .collect(Collectors.toList()))
                .a();
        billingClient.h(params, (billingResult, productDetailsList) -> {
            if (billingResult.b() == 0) {
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    JSONArray inappArray = new JSONArray();
                    for (g productDetails : productDetailsList) {
                        inAppProductDetailsMap.put(productDetails.d(), productDetails);
                        LogUtil.d(TAG, "保存一次性商品: " + productDetails.d());
                                try {
                                    JSONObject product = new JSONObject();
                                    product.put("title", productDetails.b());
                                    product.put("productId", productDetails.d());
                                    product.put("name", productDetails.b());
                                    product.put("description", productDetails.a());
                                    product.put("price", productDetails.c().a());
                                    product.put("priceCurrencyCode", productDetails.c().c());
                                    product.put("type", "inapp");
                                    product.put("price_amount_micros", productDetails.c().b());
                                    inappArray.put(product);
                                } catch (JSONException e) {
                                    LogUtil.e(TAG, "构造一次性商品 JSON 失败: " + e.getMessage());
                                }
                    }

                    try {
                        JSONObject data = new JSONObject();
                        data.put("subs", new JSONArray());
                        data.put("inapp", inappArray);
                        String jsonData = data.toString();
                        LogUtil.d(TAG, "同步一次性商品信息到 TS: " + jsonData);
                        jsbBridge.dispatchEventToScript("productDetails", jsonData);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "构造同步 JSON 失败: " + e.getMessage());
                    }
                } else {
                    LogUtil.d(TAG, "一次性商品详情列表为空");
                }
            } else {
                LogUtil.d(TAG, "一次性商品查询失败: " + billingResult.b() + " - " + billingResult.a());
            }
        });
    }

    /**
     * 查询订阅商品的详情
     */
    private void querySubscriptionProducts() {
        if (subscriptionProductIds.isEmpty()) {
            LogUtil.d(TAG, "订阅商品 ID 列表为空，跳过查询");
            return;
        }
        h_2 params = h_2.a()
                .b(subscriptionProductIds.stream()
                        .map(productId -> h_2.b_2.a()
                                .b(productId)
                                .c("subs")
                                .a())
                        .collect(Collectors.toList()))
                .a();
        billingClient.h(params, (billingResult, productDetailsList) -> {
            if (billingResult.b() == 0) {
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    for (g productDetails : productDetailsList) {
                        List<g.e_2> offers = productDetails.f();
                        if (offers != null && !offers.isEmpty()) {
                            subsProductDetailsMap.put(productDetails.d(), productDetails);
                            LogUtil.d(TAG, "保存订阅商品00: " + productDetails.d());
                        }
                    }
                } else {
                    LogUtil.d(TAG, "订阅商品详情列表为空");
                }
            } else {
                LogUtil.d(TAG, "订阅商品查询失败: " + billingResult.b() + " - " + billingResult.a());
            }
        });
    }

    private void querySubscriptionProductsAndSync(com.cocos.lib.JsbBridgeWrapper jsbBridge) {
        if (subscriptionProductIds.isEmpty()) {
            LogUtil.d(TAG, "订阅商品 ID 列表为空，跳过查询和同步");
            return;
        }

        // 构建查询参数
        h_2 params = h_2.a()
                .b(subscriptionProductIds.stream()
                        .map(productId -> h_2.b_2.a()
                                .b(productId)
                                .c("subs")
                                .a())
                        .collect(Collectors.toList()))
                .a();

        // 异步查询订阅商品详情
        billingClient.h(params, (billingResult, productDetailsList) -> {
            if (billingResult.b() == 0) {
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    JSONArray subsArray = new JSONArray();
                    for (g productDetails : productDetailsList) {
                        List<g.e_2> offers = productDetails.f();
                        if (offers != null && !offers.isEmpty()) {
                            subsProductDetailsMap.put(productDetails.d(), productDetails);
                            LogUtil.d(TAG, "保存订阅商品: " + productDetails.d());
                                try {
                                    JSONObject product = new JSONObject();
                                    product.put("title", productDetails.b());
                                    product.put("productId", productDetails.d());
                                    product.put("name", productDetails.b());
                                    product.put("description", productDetails.a());
                                    g.e_2 offer = offers.get(0);
                                    product.put("price", offer.b().a().get(0).b());
                                    product.put("priceCurrencyCode", offer.b().a().get(0).c());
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
                LogUtil.d(TAG, "订阅商品查询失败: " + billingResult.b() + " - " + billingResult.a());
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
        try {
            JSONObject data = new JSONObject();
            data.put("success", success);
            data.put("productId", productId);
            data.put("productType", productType);
            if (success) {
                if (productType.equals("subs")) {
                    long expiryTime = calculateExpiryTime(purchase, subsProductDetailsMap.get(productId));
                    data.put("isAutoRenewing", purchase.j());
                    data.put("expiryTime", expiryTime);
                }
                data.put("purchaseTime", purchase.f());
                LogUtil.d("======getAccountIdentifiers:", "" + (purchase.a() == null));
                data.put("orderId", purchase.a().a());
                data.put("orderId_1", purchase.a().b());
                data.put("transactionId", purchase.b());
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
        inAppProductIds.clear();
        inAppProductIds.addAll(ids);
        LogUtil.d(TAG, "已设置一次性商品 ID: " + inAppProductIds);
    }

    /**
     * 设置订阅商品 ID 列表
     * @param ids 商品 ID 列表
     */
    private void setSubscriptionProductIds(List<String> ids) {
        subscriptionProductIds.clear();
        subscriptionProductIds.addAll(ids);
        LogUtil.d(TAG, "已设置订阅商品 ID: " + subscriptionProductIds);
    }

    // 设置监听器
    private void setupJsbBridgeListener() {
        JsbBridgeWrapper jsbBridge = JsbBridgeWrapper.getInstance();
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
                if (billingClient != null && billingClient.e()) {
                    if (isSubscriptionSupported) {
                        querySubscriptionProductsAndSync(jsbBridge);
                    }
                    queryInAppProductsAndSync(jsbBridge);
                } else {
                    LogUtil.d(TAG, "BillingClient 未连接，等待连接后再同步商品信息");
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
        jsbBridge.addScriptEventListener("checkActiveSubscriptions", arg -> {
            LogUtil.d(TAG, "TS 请求检查活跃订阅");
            checkActiveSubscriptions();
        });
        jsbBridge.addScriptEventListener("checkGoogleConnection", arg -> {
            LogUtil.d(TAG, "@JAVA: 收到 TS 检查 Google 连接请求，请求 ID: " + arg);
            checkGoogleConnection(arg);
        });
    }

    /**
     * 解析计费周期字符串为毫秒时间戳
     * @param billingPeriod 计费周期（如 "P1M"）
     * @return 持续时间 (毫秒)
     */
    private long parseBillingPeriodToMillis(String billingPeriod) {
        if (billingPeriod == null || billingPeriod.isEmpty()) {
            LogUtil.w(TAG, "计费周期为空，默认返回 30 天");
            return 2592000000L;
        }
        try {
            char unit = billingPeriod.charAt(billingPeriod.length() - 1);
            int value = Integer.parseInt(billingPeriod.substring(1, billingPeriod.length() - 1));

            switch (unit) {
                case 'M':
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
