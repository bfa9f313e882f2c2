/*
 * Follows a Google Play purchase from OpenPayCenter through GPBridgeActivity, BillingManager and
 * the server's order check. The test BillingClient statics testPurchases, consumedTokens and
 * unavailable decide what the store returns. The server records orders and uploaded purchase logs,
 * and AppsFlyerLib.events records purchase reports. OpenPayCenter creates a server order, saves an
 * OrderChase under "Order"+product and starts the bridge. The store's purchase reaches the
 * listener as "P:product", and the game passes it back through initiateExtInfo, which verifies it,
 * notifies the order, consumes the token and reports the purchase.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.api.GlobalConfig;
import app.model.OrderChase;
import stubs.PlatformServer;
import util.PrefsUtil;

public class SdkPayTest extends SdkTestBase {

    /** What the store would hand over for a bought product; signed as the local store signs. */
    static Purchase bought(String product, String token, boolean storeSigned) throws Exception {
        // The order id is "GPA." plus the token, so bought("gem_300", "tok300", true) gives
        // orderId GPA.tok300 and purchaseToken tok300.
        String json = "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + product + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":1700000000000}";
        // The literal "forged" signature is one the server's verification refuses.
        return new Purchase(json, storeSigned ? PlatformServer.signPurchase(json) : "forged");
    }

    /**
     * Reads the OrderChase saved under "Order" plus the product id, for example "Ordergem_60", and
     * returns null when none is saved.
     */
    private OrderChase saved(String product) {
        return (OrderChase) PrefsUtil.getInstance(activity).get("Order" + product);
    }

    /**
     * Counts af_purchase events, so tests can prove a purchase is reported exactly once.
     */
    private long purchasesReported() {
        return AppsFlyerLib.events.stream().filter(e -> e.startsWith("af_purchase")).count();
    }

    /** OpenPayCenter up to the started bridge, which is then run as the system runs it. */
    private GPBridgeActivity pay(String product, String price) throws Exception {
        // Waits for a recorded activity start, checks that it targets the bridge with the product
        // as its "sku" extra, and returns the set-up bridge so tests can check isFinishing().
        sdk.OpenPayCenter(activity, product, price, MF.CHANNEL_GOOGLE, "role:7");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bridge = shadowOf(activity).getNextStartedActivity();
        assertEquals(GPBridgeActivity.class.getName(), bridge.getComponent().getClassName());
        assertEquals(product, bridge.getStringExtra("sku"));
        return Robolectric.buildActivity(GPBridgeActivity.class, bridge).setup().get();
    }

    @Test
    public void payIsRefusedBeforeInitAndBeforeLogin() throws Exception {
        // Before init the pay call only toasts; after init the same call still toasts, and the
        // empty server order map shows neither call reached the server.
        sdk.OpenPayCenter(activity, "gem_60", "0.99", MF.CHANNEL_GOOGLE, "");
        assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());
        initOk();
        sdk.OpenPayCenter(activity, "gem_60", "0.99", MF.CHANNEL_GOOGLE, "");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void unpaidStoreReportsTheBillingFailureAndClosesTheBridge() throws Exception {
        login();
        // No test purchase is queued, so the store pays nothing and reports code 1, yet the server
        // order and the saved entry already exist.
        GPBridgeActivity bridge = pay("gem_60", "0.99");
        await(() -> !heard.isEmpty());
        assertEquals("F3:1:No payment is made by this store", heard.get(0));
        assertTrue(bridge.isFinishing());
        OrderChase order = saved("gem_60");
        PlatformServer.Order onServer = server.orders.get(order.getOrderId());
        assertEquals("gem_60", onServer.productId);
        assertEquals("role:7", onServer.extInfo);
        assertEquals(GlobalConfig.uuid, order.getUuid());
        assertEquals("0.99", order.getPrice());
        // The saved order stays locked and un-notified after the billing failure.
        assertTrue(order.getLock());
        assertFalse(order.isNotified());

        heard.clear();
        // gem_none is a product the test store doesn't list, which gives code 0.
        GPBridgeActivity unknown = pay("gem_none", "1.00");
        await(() -> !heard.isEmpty());
        assertEquals("F3:0:Unavailable item or device dose not support google billing.", heard.get(0));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedReportedOnceAndKeptLocked() throws Exception {
        login();
        Purchase purchase = bought("gem_300", "tok300", true);
        // Queuing the purchase makes the test store return it for this payment.
        BillingClient.testPurchases.add(purchase);
        GPBridgeActivity bridge = pay("gem_300", "4.99");
        await(() -> heard.contains("P:gem_300"));
        // The game's part: it hands the delivered Purchase back so the SDK can verify and finish
        // it.
        sdk.initiateExtInfo(activity, updates.get(0));
        await(() -> heard.stream().anyMatch(h -> h.startsWith("S3:")));
        String orderId = saved("gem_300").getOrderId();
        // heard.get(1) reads "S3:" followed by JSON; substring(3) drops the prefix.
        OrderChase paid = JSON.parseObject(heard.get(1).substring(3), OrderChase.class);
        assertEquals(orderId, paid.getOrderId());
        assertTrue(paid.isNotified());
        assertTrue(server.orders.get(orderId).notified);
        // Consuming the token and closing the bridge happen after the success report, so both are
        // polled for.
        await(() -> BillingClient.consumedTokens.contains("tok300") && bridge.isFinishing());
        assertTrue(saved("gem_300").isNotified());
        assertTrue(saved("gem_300").getLock());
        assertEquals(1, purchasesReported());
        // PayEvent lists the order ids already reported, which is what keeps a repeat from
        // reporting again.
        assertEquals(Arrays.asList(orderId), PrefsUtil.getInstance(activity).get("PayEvent"));

        // Handing the same purchase back a second time must not report, consume or upload a log
        // again.
        sdk.initiateExtInfo(activity, purchase);
        settle();
        assertEquals(1, purchasesReported());
        assertEquals(1, BillingClient.consumedTokens.stream().filter("tok300"::equals).count());
        assertTrue(server.purchaseLogs.isEmpty());
    }

    @Test
    public void refusedVerificationUploadsTheLogAndOnlyAnAcceptedLogConsumes() throws Exception {
        login();
        BillingManager.getOrCreate(activity).setListener(null);
        Purchase forged = bought("gem_60", "tok60", false);
        BillingClient.testPurchases.add(forged);
        // The forged purchase fails verification, so a log with error_detail is uploaded, and the
        // token is consumed only once that log is accepted.
        sdk.initiateExtInfo(activity, forged);
        await(() -> BillingClient.consumedTokens.contains("tok60"));
        assertEquals("Deal pay result fail", server.purchaseLogs.get(0).getString("error_detail"));
        assertFalse(server.orders.values().iterator().next().notified);
        assertEquals(0, purchasesReported());

        // The saved order id GP-lost is one the server never issued; the log count stays at one
        // and tok980 isn't consumed.
        Purchase unknownOrder = bought("gem_980", "tok980", true);
        BillingClient.testPurchases.add(unknownOrder);
        BillingManager.getOrCreate(activity).saveOrderInfo("gem_980",
                new OrderChase.OrderChaseBuilder().orderId("GP-lost").uuid(GlobalConfig.uuid).price("14.99").build());
        sdk.initiateExtInfo(activity, unknownOrder);
        settle();
        assertEquals(1, server.purchaseLogs.size());
        assertFalse(BillingClient.consumedTokens.contains("tok980"));
    }

    @Test
    public void restoredPurchasesReachTheListenerAndAreMatchedToOrders() throws Exception {
        login();
        Purchase restored = bought("gem_60", "tokR", true);
        BillingClient.testPurchases.add(restored);
        // enterGame queries the store for owned purchases; advancing the main looper by a second
        // runs the work it posted.
        sdk.enterGame(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> heard.contains("P:gem_60"));
        // An ITEM_ALREADY_OWNED result with a null list still leads to the owned purchase being
        // delivered again, which gives the second update.
        BillingManager.getInstance().onPurchasesUpdated(ReflectionHelpers.callConstructor(BillingResult.class,
                ClassParameter.from(int.class, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), ClassParameter.from(String.class, "")), null);
        await(() -> updates.size() == 2);

        // A saved order that belongs to another uuid isn't used, and no server order is created.
        BillingManager.getInstance().saveOrderInfo("gem_60",
                new OrderChase.OrderChaseBuilder().orderId("GP-other").uuid("someone-else").build());
        sdk.initiateExtInfo(activity, restored);
        settle();
        assertTrue(server.orders.isEmpty());

        PrefsUtil.getInstance(activity).remove("Ordergem_60");
        // With the saved entry gone and the host unreachable, order creation fails with
        // "F3:0:null" and leaves an unlocked entry with an empty order id.
        RemoteRequestUrl.setHOST("http://127.0.0.1:1");
        sdk.initiateExtInfo(activity, restored);
        await(() -> heard.contains("F3:0:null"));
        assertFalse(saved("gem_60").getLock());
        assertEquals("", saved("gem_60").getOrderId());

        // With the host back, a fresh order is created, notified and consumed, and the saved entry
        // is removed.
        RemoteRequestUrl.setHOST(server.baseUrl());
        sdk.initiateExtInfo(activity, restored);
        await(() -> BillingClient.consumedTokens.contains("tokR"));
        PlatformServer.Order order = server.orders.values().iterator().next();
        assertEquals("gem_60", order.productId);
        assertTrue(order.notified);
        assertNull(saved("gem_60"));
    }

    @Test
    public void pricesOfListedProductsComeFromTheStoreAndItsErrorGoesToOnField() throws Exception {
        initOk();
        Map<String, String> prices = new HashMap<>();
        MF.OnSkuPriceInfoCallback callback = new MF.OnSkuPriceInfoCallback() {
            public void onSuccess(Map<String, String> map) { prices.putAll(map); }
            public void onField(Throwable throwable) { prices.put("error", throwable.getMessage()); }
        };
        // gem_none has no store price, so it is simply missing from the result map.
        sdk.getManageSkuPriceInfo(activity, new ArrayList<>(Arrays.asList("gem_60", "gem_980", "gem_none")), callback);
        await(() -> !prices.isEmpty());
        Map<String, String> expected = new HashMap<>();
        expected.put("gem_60", "$0.99");
        expected.put("gem_980", "$14.99");
        assertEquals(expected, prices);

        prices.clear();
        sdk.getSubscriptSkuPriceInfo(activity, new ArrayList<>(Arrays.asList("vip_month")), callback);
        await(() -> !prices.isEmpty());
        assertEquals(Collections.singletonMap("vip_month", "$2.99"), prices);

        prices.clear();
        // The flag makes the test store report billing as unavailable; the finally block resets it
        // so other tests see a working store.
        BillingClient.unavailable = true;
        try {
            sdk.getManageSkuPriceInfo(activity, new ArrayList<>(Arrays.asList("gem_60")), callback);
            await(() -> !prices.isEmpty());
        } finally {
            BillingClient.unavailable = false;
        }
        assertEquals("Billing is not available on this device", prices.get("error"));
    }
}
