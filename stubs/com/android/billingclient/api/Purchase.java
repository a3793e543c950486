// Stand-in for Google Play Billing's Purchase: a bought product's token.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED here; real purchases can be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
