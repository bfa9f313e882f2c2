// Stand-in for Google Play Billing (not served on Maven Central): a store that answers UNPAID.
// launchBillingFlow makes no purchase: it reports BillingResponseCode.USER_CANCELED (1) through the
// PurchasesUpdatedListener, and queryPurchasesAsync finds nothing owned. Product details come from
// the small table PRODUCTS below; unknown ids are simply absent. Results arrive on the main looper.
// Only tests may make it report a purchase, through testPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Test hook (only tests fill it): the purchases the store holds. The next purchase flow of one
     * of their products reports them, queryPurchasesAsync returns them, and consumeAsync removes
     * them. Empty, as it is outside tests, means nothing is ever paid.
     */
    public static final List<Purchase> testPurchases = new CopyOnWriteArrayList<>();

    /** Test hook: the purchase tokens consumed through consumeAsync, in order. */
    public static final List<String> consumedTokens = new CopyOnWriteArrayList<>();

    /** Set by a test: the device has no usable store, and product queries answer BILLING_UNAVAILABLE. */
    public static boolean unavailable;

    /** The store's products: id, type, formatted price. */
    private static final String[][] PRODUCTS = {
            {"gem_60", ProductType.INAPP, "$0.99"},
            {"gem_300", ProductType.INAPP, "$4.99"},
            {"gem_980", ProductType.INAPP, "$14.99"},
            {"vip_month", ProductType.SUBS, "$2.99"},
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        StringBuilder ids = new StringBuilder();
        for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
            String productId = item.getProductDetails().getProductId();
            ids.append(productId).append(' ');
            for (Purchase purchase : testPurchases) {
                if (purchase.getProducts().contains(productId)) {
                    bought.add(purchase);
                }
            }
        }
        if (bought.isEmpty()) {
            System.out.println("Billing stand-in: purchase flow " + ids + "-> USER_CANCELED (nothing is paid)");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "No payment is made by this store"), null));
        } else {
            System.out.println("Billing stand-in: purchase flow " + ids + "-> OK (test purchase)");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK, ""), bought));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (params.getProductType().equals(typeOf(purchase.getProducts().get(0)))) {
                owned.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(() -> {
            String token = params.getPurchaseToken();
            for (Purchase purchase : testPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    testPurchases.remove(purchase);
                    consumedTokens.add(token);
                    listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
                    return;
                }
            }
            listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned: " + token), token);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            for (String[] row : PRODUCTS) {
                if (row[0].equals(product.getProductId()) && row[1].equals(product.getProductType())) {
                    found.add(new ProductDetails(row[0], row[1], row[2]));
                }
            }
        }
        final BillingResult result = unavailable
                ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device")
                : new BillingResult(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onProductDetailsResponse(result, found));
    }

    /** The type of a product of the table; products outside it count as one-time products. */
    private static String typeOf(String productId) {
        for (String[] row : PRODUCTS) {
            if (row[0].equals(productId)) {
                return row[1];
            }
        }
        return ProductType.INAPP;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        /** The stand-in makes no pending purchases; the call is accepted as the real one is. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
