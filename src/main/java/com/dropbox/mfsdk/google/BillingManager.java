/*
 * Wraps a Play Billing client in a lazily created shared instance that looks up products, starts
 * the purchase flow, reports completed purchases to a backend server and then consumes them. Every
 * client call goes through runWhenReady, which reconnects first when the connected flag is false.
 * Billing results arrive in onPurchasesUpdated and are passed to the registered BillingCallback.
 * handlePurchase then drives dispatchPurchase, notifyPurchase and consume, with uploadPurchase as
 * the resend path when notification fails. Order records live in PrefsUtil under "Order" plus a
 * key, and a successful consume deletes them through clearOrder unless they are locked.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;

import app.analytics.AnalyticsReporter;
import app.api.ServerApi;
import app.model.OrderChase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import util.LogUtil;
import util.PrefsUtil;

import response.ApiResponse;
import response.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Receives the outcomes of the billing steps; GPBridgeActivity closes itself on every call
     * except onPurchasesUpdated.
     */
    public interface BillingCallback {

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String token, int result, String orderId);

        void onError(int responseCode, String debugMessage);

        void onVerifySuccess(String message);
    }
    private final Activity activity;
    /**
     * Purchases given to handlePurchase, with repeats skipped through List.contains on Purchase
     * equality; emptied whenever a purchase query returns.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Response code of the latest setup attempt, -1 until onBillingSetupFinished first runs; it is
     * written there and nowhere else.
     */
    private int lastResponseCode = -1;

    // Billing client, connection, cached data
    private BillingClient billingClient;
    /**
     * Set only by getOrCreate; a manager built directly with the constructor leaves it untouched,
     * which matters because setListener returns this field.
     */
    private static BillingManager instance;
    private BillingCallback listener;
    /**
     * True from a successful setup until a disconnect notice; runWhenReady reads it to decide
     * whether to connect first.
     */
    private boolean connected;
    /**
     * Purchase tokens whose consume call succeeded; created on the first consume call, after which
     * consume skips any token already in the set.
     */
    private Set<String> consumingTokens;

    /**
     * Registers this object as the purchase listener and enables pending purchases, but does not
     * connect; the first runWhenReady call opens the connection.
     */
    public BillingManager(Activity activity) {
        LogUtil.debug("BillingManager", "Creating Billing client.");
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        LogUtil.debug("BillingManager", "Starting setup.");
    }

    public static BillingManager getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls ignore their activity argument and
     * return the first manager.
     */
    public static BillingManager getOrCreate(Activity activity) {
        if (instance == null) {
            instance = new BillingManager(activity);
        }
        return instance;
    }

    /**
     * The "Order" prefix must match getOrderInfo and clearOrder; the purchase paths use the
     * purchase's first product id as the key.
     */
    public void saveOrderInfo(String key, OrderChase order) {
        PrefsUtil.getInstance(activity).put("Order" + key, order);
    }

    /**
     * 上传日志
     * <P>倘若支付成功，但上传日志或通知服务器失败，此处可以补发</p>
     *
     * @param purchase Purchase
     */
    private void uploadPurchase(final Purchase purchase, String policy) {
        // Looks the record up by the purchase's first product id; if clearOrder already removed
        // it, nothing is sent.
        final OrderChase orderChase = getOrderInfo(purchase.getProducts().get(0));
        if (orderChase == null) {
            LogUtil.info("BillingManager", "Oder info was already to be removed...");
            return;
        }
        String orderId = orderChase.getOrderId();
        ((ServerApi) null).log(
                purchase.getOriginalJson(),
                purchase.getSignature(),
                orderId,
                purchase.getPurchaseTime(),
                policy,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.info("BillingManager", "Upload onSuccess : " + result);
                        try {
                            ApiResponse<String> response = JSON.parseObject(result, new TypeReference<ApiResponse<String>>() {
                            });
                            // Only message code 10770 counts as a successful upload; any other
                            // code is dropped without a retry, and parse errors are only logged.
                            if (response.messageCode == 10770) {
                                LogUtil.info("BillingManager", "Upload log success");
                                // Only purchases not yet acknowledged are consumed here, keyed by
                                // the first product id just like the order record.
                                if (!purchase.isAcknowledged()) {
                                    final ConsumeParams consumeParams = ConsumeParams
                                            .newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    consume(consumeParams, purchase.getProducts().get(0));
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.error("BillingManager", e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onFailed(int code, String message) {
                        LogUtil.error("BillingManager", message);

                    }

                    @Override
                    public void onFailure(int code, int msgCode, String message, String error) {
                        LogUtil.error("BillingManager", error);
                    }
                });
    }

    /**
     * 调用支付成功时回调
     *
     * @param purchase Purchase
     * @param orderId  String
     */

    private void dispatchPurchase(final Purchase purchase, final String orderId) {
        // Pending and other states are ignored; such a purchase is handled only when it reaches
        // this class again through a later update or query.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            LogUtil.info("BillingManager",
                    "chaseTime: " + new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()
                    ).format(new Date(purchase.getPurchaseTime()))
            );
            LogUtil.info("BillingManager", "Start deal pay success");
            notifyPurchase(purchase, orderId);
        }
    }

    public void handlePurchase(Purchase purchase, String orderId) {
        LogUtil.debug("BillingManager", "HandlePurchase : Got a purchase: " + purchase);
        // Contains keeps the same purchase from being stored twice when both the update and the
        // query path deliver it.
        if (!purchases.contains(purchase)) {
            purchases.add(purchase);
        }
        dispatchPurchase(purchase, orderId);
    }

    /**
     * On OK the pending task runs inside the setup callback. On any other code the task is dropped
     * and the error goes to the listener, so a runWhenReady caller gets a single attempt.
     */
    public void startConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenReady reconnect instead of calling the
                // disconnected client.
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();
                LogUtil.debug("BillingManager", "Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    if (listener != null) {
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
                lastResponseCode = responseCode;
            }
        });
    }

    /**
     * Reads the record saved by saveOrderInfo under "Order" plus the key and casts it to
     * OrderChase; callers treat null as meaning no record.
     */
    public OrderChase getOrderInfo(String orderId) {
        OrderChase order = (OrderChase) PrefsUtil.getInstance(activity).get("Order" + orderId);
        return order;
    }

    public void consume(final ConsumeParams consumeParams, final String orderId) {
        // On the very first call the set is only created, so the duplicate check takes effect from
        // the second call onward.
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(consumeParams.getPurchaseToken())) {
            LogUtil.info("BillingManager", "ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The token is recorded only after a successful consume, so a consume that
                    // failed can be attempted again.
                    consumingTokens.add(consumeParams.getPurchaseToken());
                    // Callers pass the first product id here, so the record deleted is the one
                    // keyed by that product; locked records remain.
                    clearOrder(orderId);
                    LogUtil.info("BillingManager", "Removed purchase :" + orderId);
                    if (BillingManager.this.listener != null) {
                        BillingManager.this.listener.onConsumeFinished(purchaseToken, billingResult.getResponseCode(), orderId);
                    }
                } else {
                    BillingManager.this.listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };
        // Deferred through runWhenReady so consumption waits for a connected client.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                LogUtil.info("BillingManager", "ConsumeAsync start");
                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    /**
     * Notify BackendServer that we have got a successful billing, and the server will verify it to
     * grant or not
     *
     * @param purchase Purchase
     */
    private void notifyPurchase(final Purchase purchase, final String orderId) {
        final OrderChase orderChase = getOrderInfo(purchase.getProducts().get(0));
        // A record already marked notified means the server accepted the purchase earlier, so the
        // network call is skipped and the purchase goes straight to consumption.
        if (orderChase.isNotified()) {
            LogUtil.info("BillingManager", "Oder info was already to be notified...");
            consumePurchase(purchase);
            return;
        }
        final ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The reply must be exactly "ok"; any other text reports error code 9 and falls
                // back to uploadPurchase.
                if (result.equals("ok")) {
                    OrderChase orderChase = getOrderInfo(purchase.getProducts().get(0));
                    // Marking the record notified means a later replay of this purchase, for
                    // example from queryPurchases, is consumed without a second notification.
                    saveOrderInfo(purchase.getProducts().get(0), orderChase.setNotified(true));
                    // Auto-renewing purchases are not consumed; the listener instead gets an empty
                    // token, result 0 and the purchase's own order id.
                    if (purchase.isAutoRenewing()) {
                        listener.onConsumeFinished("", 0, purchase.getOrderId());
                    } else {
                        consumePurchase(purchase);
                    }
                    // The price string is parsed for the analytics report only after consumption
                    // has been started above.
                    double price = Double.parseDouble(orderChase.getPrice());
                    AnalyticsReporter.getInstance().reportPurchase(activity, orderId, price);
                    LogUtil.info("BillingManager", "DealPaySuccess" + result);
                    if (listener != null) {
                        listener.onVerifySuccess(JSON.toJSONString(orderChase));
                    }
                } else {
                    if (listener != null) {
                        listener.onError(9, "Notify order failure");
                    }

                    uploadPurchase(purchase, "Deal pay result fail");
                }
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);
                LogUtil.info("BillingManager", "DealPayFailed code: " + code + " message: " + message);

                // Server-side failures and transport failures both go to uploadPurchase, each with
                // a policy string describing the outcome.
                uploadPurchase(purchase, "Deal pay failed");
            }

            @Override
            public void onFailure(int code, int httpCode, String errCode, String errMsg) {
                LogUtil.info("BillingManager", "DealPayFailed code: " + httpCode + " message: " + errMsg);
                uploadPurchase(purchase, "Deal pay failed");
            }
        };
        ((ServerApi) null).gpgpNotify(
                purchase.getOriginalJson(),
                purchase.getSignature(),
                orderId,
                callback);
    }

    /**
     * Wraps the purchase token and keys consumption by the first product id, matching the order
     * record key.
     */
    private void consumePurchase(Purchase purchase) {
        final ConsumeParams consumeParams = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        consume(consumeParams, purchase.getProducts().get(0));
    }

    private void handleQueryResult(BillingResult billingResult, List<Purchase> purchasesResult) {
        // The list is cleared before the query result is replayed through onPurchasesUpdated, so
        // the listener sees the purchases currently owned.
        purchases.clear();
        // 调用支付成功回调
        onPurchasesUpdated(billingResult, purchasesResult);
    }

    /**
     * When disconnected, startConnection runs the task only if that single setup succeeds;
     * otherwise the task is dropped.
     */
    private void runWhenReady(final Runnable executeOnSuccess) {
        if (connected) {
            executeOnSuccess.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(executeOnSuccess);
        }
    }

    /**
     * Only in-app products are queried, so subscription purchases reach the listener only through
     * the update callback.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                final QueryPurchasesParams queryPurchases = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(queryPurchases,
                        new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesResult) {
                                LogUtil.info("BillingManager","Querying purchasesResult code: " + billingResult.getResponseCode()
                                        + " res: " + purchasesResult.size());
                                handleQueryResult(billingResult, purchasesResult);
                            }
                        }
                );
            }
        };
        runWhenReady(queryToExecute);
    }

    /**
     * Returns the shared instance rather than this, so chaining works as expected only on the
     * manager created by getOrCreate.
     */
    public BillingManager setListener(BillingCallback listener) {
        this.listener = listener;
        return instance;
    }

    @Override
    /**
     * 购买更新回调
     */
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> chasesList) {
        // An OK result with a null list falls through to the last branch and is reported as an
        // unknown code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && chasesList != null) {
            LogUtil.info("BillingManager", "onPurchasesUpdated() - chasesSize:" + chasesList.size());
            // 调用支付成功回调
            if (listener != null) {
                listener.onPurchasesUpdated(chasesList);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (listener != null) {
                listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
            LogUtil.info("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            {
                // The query result comes back into this method with OK, so the listener receives
                // the already-owned purchases.
                queryPurchases();
            }
        } else {
            LogUtil.info("BillingManager", "onPurchasesUpdated() got unknown responseCode: " + billingResult.getResponseCode());
            if (listener != null) {
                listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Wraps the single sku in a list, fetches its details, then starts the flow with every detail
     * entry returned.
     */
    public void launchPurchase(final String sku) {
        List<String> li = new ArrayList<>();
        li.add(sku);
        queryProductDetails(BillingClient.ProductType.INAPP, li, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // 0 is BillingResponseCode.OK; an empty list means the product id was not found.
                if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
                    launchBillingFlow(list);
                } else {
                    listener.onError(
                            billingResult.getResponseCode(),
                            "Unavailable item or device dose not support google billing.");
                }
            }
        });
    }

    public void launchBillingFlow(List<ProductDetails> productDetailsList) {
        final Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                for (ProductDetails p : productDetailsList) {
                    paramsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(p).build()
                    );
                }
                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(paramsList).build();
                // The outcome arrives later through onPurchasesUpdated; the BillingResult returned
                // by launchBillingFlow is not used.
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        };
        runWhenReady(purchaseFlowRequest);
    }

    public void clearOrder(String orderId) {
        // Locked orders are kept even after their purchase has been consumed.
        if (getOrderInfo(orderId) != null && !getOrderInfo(orderId).getLock()) {
            PrefsUtil.getInstance(activity).remove("Order" + orderId);
        }
    }

    public void destroy() {
        LogUtil.debug("BillingManager", "Destroying the manager.");
        // Only a ready client is ended and released; a client that is not ready keeps its
        // reference.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * All product ids are queried with the one given type, and the response is passed straight to
     * responseListener.
     */
    public void queryProductDetails(final String type,
                                    final List<String> productIds,
                                    final ProductDetailsResponseListener responseListener) {
        Runnable executeWhenReady = new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String pId : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(pId).setProductType(type).build());
                }
                QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
                billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        responseListener.onProductDetailsResponse(billingResult, list);
                    }
                });
            }
        };
        runWhenReady(executeWhenReady);
    }
}
