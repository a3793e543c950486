// Stand-in for Google Play Billing's BillingClient: the store answers unpaid until a test's own call opens it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static Map<String, String> store = null;
    public static final Set<String> ownedTokens = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing in this stub, whereas the Play Billing library's build refuses a
         * client for which it was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Opens the store with the products it sells, SKU to price. Only a test calls this. */
    public static void openStore(Map<String, String> products) {
        store = products;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers synchronously: OK once openStore has supplied products, BILLING_UNAVAILABLE
        // otherwise. Play Billing connects to its service asynchronously.
        connected = store != null;
        stateListener.onBillingSetupFinished(new BillingResult(
                connected ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!connected) {
            detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (store.containsKey(sku)) {
                details.add(new SkuDetails(sku, store.get(sku)));
            }
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen and ignores the params. Each call immediately reports one
        // PURCHASED item under a fresh random token.
        String token = UUID.randomUUID().toString();
        ownedTokens.add(token);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                Collections.singletonList(new Purchase(token)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean owned = ownedTokens.remove(params.purchaseToken);
        consumeListener.onConsumeResponse(new BillingResult(
                owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }
}
